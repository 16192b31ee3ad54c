/*
 * Small working replacement for the outside ad SDK: one HTTP task, with what the parser made of
 * its reply or why it failed.
 */
package com.uniplay.adsdk.net;

public class TaskEntity {

    public int taskId;
    public Object outObject;
    public ErrorMsg errorMsg = new ErrorMsg();
    /** The app id the task was sent for. */
    public String u_appid;

    public static class ErrorMsg {
        public String errorMessage;
    }

    public interface OnResultListener {

        void onResult(Object result);

        void onError(Object error);
    }
}
