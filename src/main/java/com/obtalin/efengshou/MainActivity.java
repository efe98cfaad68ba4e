/*
 * Runs the app's main screen, where four bottom tabs each swap a WebViewFragment loading a server
 * page into the content area, and runs an in-app update flow. A tab click goes through initBottom
 * to reset every tab, highlights the chosen tab and calls replaceFragment with its URL. Pages
 * other than land carry Global.ACCESSTOKEN, and onActivityResult reloads the current tab after a
 * successful login. At the end of onCreate, updateversion may offer a download, which runs on
 * downloadApkThread and reports through handler on the main thread. It ends in installApk once the
 * archive's package name and signatures match the installed app.
 */
package com.obtalin.efengshou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.PhoneInfoTools;
import com.obtalin.efengshou.core.request.Global;
import com.obtalin.efengshou.core.request.Request;
import com.obtalin.efengshou.model.response.UpdateVersionRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends FragmentActivity {

	private TextView topTitle;
	private TextView procedure;

	private LinearLayout index;
	private LinearLayout loan;
	private LinearLayout my;
	private LinearLayout land;

	private ImageView indexImg;
	private ImageView loanImg;
	private ImageView myImg;
	private ImageView landImg;

	private TextView indexText;
	private TextView loanText;
	private TextView myText;
	private TextView landText;

	private TextView seting;

	/**
	 * Time of the last back press that showed the exit toast; it is 0 until the first press.
	 */
	private long exitTime = 0;

	// 更新ui
	private static final int DOWNLOAD = 1;
	// 下载完成
	private static final int DOWNLOAD_FINISH = 2;
	// 更新地址
	private String updatePath;
	// 进度条
	private ProgressBar mProgress;

	/**
	 * Dismissed by the download thread when run ends, whether the download finished, was cancelled
	 * or failed.
	 */
	private Dialog mDownloadDialog;
	// 进度
	private int progress;
	// 取消更新
	private volatile boolean cancelUpdate = false;
	// 上下文对象
	private Context mContext;
	// apk文件保存路径
	private String mSavePath;
	// apk文件名称
	private String apkFileName = "efengshou_" + System.currentTimeMillis()
			+ ".apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		topTitle = (TextView) findViewById(R.id.topTitle);
		procedure = (TextView) findViewById(R.id.procedure);

		index = (LinearLayout) findViewById(R.id.index);
		loan = (LinearLayout) findViewById(R.id.loan);
		my = (LinearLayout) findViewById(R.id.my);
		land = (LinearLayout) findViewById(R.id.land);

		indexImg = (ImageView) findViewById(R.id.indexImg);
		loanImg = (ImageView) findViewById(R.id.loanImg);
		myImg = (ImageView) findViewById(R.id.myImg);
		landImg = (ImageView) findViewById(R.id.landImg);

		indexText = (TextView) findViewById(R.id.indexText);
		loanText = (TextView) findViewById(R.id.loanText);
		myText = (TextView) findViewById(R.id.myText);
		landText = (TextView) findViewById(R.id.landText);

		seting = (TextView) findViewById(R.id.seting);

		// The settings entry is hidden, though its click listener is still attached below.
		seting.setVisibility(View.GONE);

		seting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SetingActivity.class);
				startActivity(intent);
			}
		});

		// Shows the index tab first, before any listener is set.
		index();

		index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index();
			}
		});

		loan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topTitle.setText(R.string.loan);
				procedure.setVisibility(View.GONE);
				initBottom();
				loanImg.setBackgroundResource(R.drawable.loan_press);
				loanText.setTextColor(getResources().getColor(R.color.orange));
				replaceFragment(Configuration.DEFAULT_BASEURL
						+ "loan/index.htm?accesstoken=" + Global.ACCESSTOKEN);
			}
		});

		land.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topTitle.setText(R.string.land);
				// Only the land tab shows the procedure link, and its URL carries no access token.
				procedure.setVisibility(View.VISIBLE);
				initBottom();
				landImg.setBackgroundResource(R.drawable.land_press);
				landText.setTextColor(getResources().getColor(R.color.orange));
				replaceFragment(Configuration.DEFAULT_BASEURL + "land/index.htm");
			}
		});

		my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topTitle.setText(R.string.my);
				procedure.setVisibility(View.GONE);
				initBottom();
				myImg.setBackgroundResource(R.drawable.my_press);
				myText.setTextColor(getResources().getColor(R.color.orange));
				replaceFragment(Configuration.DEFAULT_BASEURL
						+ "my/index.htm?accesstoken=" + Global.ACCESSTOKEN);
			}
		});

		procedure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Opens the procedure page only on ACTION_UP, so one tap launches one activity;
				// returning true consumes every touch event on this view.
				case MotionEvent.ACTION_UP: {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", Configuration.DEFAULT_BASEURL
							+ "land/landjylc.htm");
					intent.putExtras(bundle);
					startActivity(intent);
				}
					break;
				}
				return true;
			}
		});
		updateversion();
	}

	private void index() {
		topTitle.setText(R.string.app_name);
		procedure.setVisibility(View.GONE);
		initBottom();
		indexImg.setBackgroundResource(R.drawable.index_press);
		indexText.setTextColor(getResources().getColor(R.color.orange));
		replaceFragment(Configuration.DEFAULT_BASEURL
				+ "index/index.htm?accesstoken=" + Global.ACCESSTOKEN);
	}

	/**
	 * Builds a fresh WebViewFragment on each call, passes the page under the "url" argument, and
	 * replaces whatever fragment is in R.id.content.
	 */
	private void replaceFragment(String url) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		WebViewFragment webViewFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		webViewFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.content, webViewFragment);
		// commitAllowingStateLoss does not throw when the state has already been saved, as can
		// happen from onActivityResult, but the change may be lost if the activity is later
		// restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Resets all four tabs to their normal icon and dark gray text, so only the tab highlighted
	 * afterwards stands out.
	 */
	private void initBottom() {
		indexImg.setBackgroundResource(R.drawable.index_normal);
		loanImg.setBackgroundResource(R.drawable.loan_normal);
		landImg.setBackgroundResource(R.drawable.land_normal);
		myImg.setBackgroundResource(R.drawable.my_normal);

		indexText.setTextColor(getResources().getColor(R.color.darkgray));
		loanText.setTextColor(getResources().getColor(R.color.darkgray));
		landText.setTextColor(getResources().getColor(R.color.darkgray));
		myText.setTextColor(getResources().getColor(R.color.darkgray));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current tab is found by comparing its displayed title with these literal texts. On
		// LOGIN_SUCCEED the matching tab is reloaded so its URL picks up the current
		// Global.ACCESSTOKEN; the land tab is never reloaded here.
		if (resultCode == Configuration.LOGIN_SUCCEED
				&& topTitle.getText().toString().equals("E丰收")) {
			replaceFragment(Configuration.DEFAULT_BASEURL
					+ "index/index.htm?accesstoken=" + Global.ACCESSTOKEN);
		}

		if (resultCode == Configuration.LOGIN_SUCCEED
				&& topTitle.getText().toString().equals("贷款")) {
			replaceFragment(Configuration.DEFAULT_BASEURL
					+ "loan/index.htm?accesstoken=" + Global.ACCESSTOKEN);

		}
		if (resultCode == Configuration.LOGIN_SUCCEED
				&& topTitle.getText().toString().equals("我的")) {
			replaceFragment(Configuration.DEFAULT_BASEURL
					+ "my/index.htm?accesstoken=" + Global.ACCESSTOKEN);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit. Presses at 0 and 1500 ms quit, while presses at 0
			// and 2500 ms show the toast again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Clears Request's response cache, closes the activity and ends the process.
				Request.getInstance().removeDataCache();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateversion() {
		final UpdateVersionRes updateVersionResponse = Global.instance()
				.getUpdateversionResponse();
		// The dialog appears only when the response has code 0 and the server version is higher
		// than the installed one, compared number by number.
		if (updateVersionResponse != null
				&& updateVersionResponse.getCode() == 0
				&& isNewer(PhoneInfoTools.getVersionName(this), updateVersionResponse
						.getData().getVersion())) {
			new AlertDialog.Builder(this)
					.setMessage("检测到新版本")
					.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The download URL is read only when the user accepts, and it
									// is kept in updatePath for downloadApkThread.
									updatePath = updateVersionResponse
											.getData().getDownloadurl();
									showDownloadDialog();
								}
							})
					.setNegativeButton("稍后再说",
							new DialogInterface.OnClickListener() {

								// Only closes the dialog; the check runs again on the next
								// onCreate.
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		}
	}

	/**
	 * 版本比较：逐段比较，缺少的段按0计，如 "1.1" 高于 "1.0.9"
	 */
	private boolean isNewer(String installed, String server) {
		String[] a = installed.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseInt(a[i]) : 0, y = i < b.length ? parseInt(b[i]) : 0;
			// The first differing part decides. Installed "1.0.9" against server "1.1" gives 0 < 1
			// at index 1, so true; "2.0" against "2" never differ and give false.
			if (x != y) return x < y;
		}
		return false;
	}

	/**
	 * 版本段转换：取开头的数字转为整数
	 */
	private int parseInt(String str) {
		// Only the leading digits count, e.g. "3-beta" gives 3; a part with none gives 0.
		String digits = str.replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle("正在下载中");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.update_progress, null);
		// mProgress must be assigned before downloadApk starts, because handler updates it for
		// every DOWNLOAD message.
		mProgress = (ProgressBar) v.findViewById(R.id.updateProgressBar);

		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting cancelUpdate, which is volatile and read by the download loop's
				// condition on the other thread, stops the download after the current chunk.
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Nothing is downloaded when external storage isn't mounted, but the dialog is still
			// dismissed after the try.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// Assigned here and read later by installApk, which runs only after this
					// thread posts DOWNLOAD_FINISH.
					mSavePath = sdpath + "download";
					URL url = new URL(updatePath);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only this last folder, directly under the external storage
						// root.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkFileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Progress is count / length * 100, truncated: 1024000 of 2048000 bytes
						// gives 50. A DOWNLOAD message is posted for every chunk read.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less ends the loop and posts DOWNLOAD_FINISH, which
						// triggers installApk. Cancelling leaves the loop without that message, so
						// the partly written file is not installed.
						if (numread <= 0) {
							// 下载完成
							handler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Uses the same mSavePath and apkFileName the download thread wrote. apkFileName is fixed
		// when the activity is created, so each activity instance uses its own timestamped name.
		File apkfile = new File(mSavePath, apkFileName);
		if (!apkfile.exists()) {
			return;
		}
		// 校验安装包与当前应用的包名及签名一致
		if (!hasSameSigner(apkfile)) {
			// An archive that fails the check is deleted rather than offered for install.
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * True only when the archive parses, lists at least one signature, has this app's package
	 * name, and its signature array equals the installed app's element by element in order. A
	 * NameNotFoundException yields false.
	 */
	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * this lets the download thread update mProgress and start installApk through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};
}
