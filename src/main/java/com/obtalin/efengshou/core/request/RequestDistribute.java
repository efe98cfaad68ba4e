/*
 * Queues request commands and runs them one at a time on a single background thread, which starts
 * when the singleton is created. startMission appends a Command to the shared missionList Vector
 * and notifies. The run loop waits on that same Vector and takes the head. Unless the command is
 * cancelled, run dispatches it by missionId to a DataProcessing method, casting params by
 * position. stopAllMission drains and marks the queued commands before calling
 * DataProcessing.cancel, and DataProcessing's running flag is set before each dispatch and cleared
 * after every pass of the loop.
 */
package com.obtalin.efengshou.core.request;

import com.obtalin.efengshou.model.RegisterUser;

import java.util.Vector;

/**
 * 发起请求命令
 */
public class RequestDistribute implements Runnable {
    public static final short MISSION_LOGIN = 101; // 登录

    public static final short MISSION_REGISTER = 102; // 注册

    public static final short MISSION_VOLUNTEERINFO = 103; // 获得个人信息

    public static final short MISSION_PWDUPDATE = 104; // 尽职者重置自己的密码

    public static final short MISSION_VOLINFOUPDATE = 105; // 尽职者信息更改

    public static final short MISSION_CODEGET = 106; // 忘记密码验证码获取

    public static final short MISSION_PHONECODE = 107; // 发送验证码

    public static final short MISSION_RETRIEVEPASSWORD = 108;// 忘记密码(修改密码)

    public static final short MISSION_UPDATEVERSION = 10001;// 版本信息

    public static final short MISSION_TITLE = 10002;// 尽职者责任和义务

    /**
     * Created eagerly when the class loads, so the single worker thread exists from the first call
     * to getInstance.
     */
    private static RequestDistribute requestDistribute = new RequestDistribute();

    public static RequestDistribute getInstance() {
        return requestDistribute;
    }

    private RequestDistribute() {
        missionList = new Vector();
        new Thread(this).start();
    }

    /**
     * Field initializers run before the constructor body, so this null is replaced by the Vector
     * the constructor creates.
     */
    private Vector missionList = null;

    /**
     * params must hold, by position, the types run casts for that mission: two Strings for login,
     * one RegisterUser for register, three Strings for password update and retrieval, one String
     * for the code requests, none for version and title.
     */
    public void startMission(short missionID, Object[] params,
                             RequestCallback callback) {

        Command missionObj = new Command();
        missionObj.missionId = missionID;
        missionObj.params = params;
        missionObj.callback = callback;

        synchronized (missionList) {
            missionList.addElement(missionObj);
            // Wakes the worker if it is blocked in wait on this same lock.
            missionList.notify();
        }
    }

    public void stopAllMission() {
        synchronized (missionList) {
            while (missionList.size() > 0) {
                Command mobj = (Command) missionList.firstElement();
                missionList.removeElementAt(0);
                // Only commands still queued are marked; the one run has already taken is not in
                // the list and is left to DataProcessing.cancel.
                mobj.isCancel = true;
            }
        }
        // Drained first: the running request, once cut off, must find no mission left to take.
        DataProcessing.cancel();
    }

    /**
     * Written only by the worker thread; it holds the mission taken on the current pass.
     */
    private Command command = null;

    @Override
    public void run() {
        while (true) {
            synchronized (missionList) {
                // This is an if, not a while, so after waking the list may be empty again, for
                // example when stopAllMission has drained it; the size check below then leaves
                // command null and the loop goes round.
                if (missionList.size() == 0) {
                    try {
                        missionList.wait();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Cleared on every pass so a mission that already ran is never dispatched a second
                // time.
                command = null;

                if (missionList.size() > 0) {
                    command = (Command) missionList.firstElement();
                    missionList.removeElementAt(0);
                }
            }
            // Skips passes with nothing taken and commands flagged as cancelled.
            if (command != null && !command.isCancel) {
                DataProcessing.resume();
                DataProcessing.setbIsRunning(true);
                switch (command.missionId) {
                    case MISSION_LOGIN: // 登录
                        DataProcessing.login((String) command.params[0],
                                (String) command.params[1], command.callback,
                                command.missionId);
                        break;
                    case MISSION_REGISTER: // 注册
                        DataProcessing.register((RegisterUser) command.params[0],
                                command.callback, command.missionId);
                        break;
                    case MISSION_PWDUPDATE: // 尽职者重置自己的密码
                        DataProcessing.pwdUpdate((String) command.params[0], (String) command.params[1], (String) command.params[2],
                                command.callback, command.missionId);
                        break;
                    case MISSION_CODEGET: // 忘记密码验证码获取
                        DataProcessing.codeGet((String) command.params[0],
                                command.callback, command.missionId);
                        break;
                    case MISSION_RETRIEVEPASSWORD: // 手机密码找回
                        DataProcessing.retrievePassword((String) command.params[0], (String) command.params[1], (String) command.params[2],
                                command.callback, command.missionId);
                        break;
                    case MISSION_PHONECODE: // 手机验证码获取
                        DataProcessing.phoneCode((String) command.params[0], command.callback, command.missionId);
                        break;
                    case MISSION_UPDATEVERSION: // 版本
                        DataProcessing.updateVersion(command.callback, command.missionId);
                        break;
                    case MISSION_TITLE: // 尽职者责任和义务
                        DataProcessing.title(command.callback, command.missionId);
                        break;
                }
            }
            // Cleared after every pass, including passes that dispatched nothing.
            DataProcessing.setbIsRunning(false);
        }
    }

}
