/*
 * Callback that receives a finished task's code, message and result.
 */
package com.ixlavex.utils;

public interface AsyncTaskCompleteWorker<Code, Message, Result>
{
    public void onTaskComplete(Code code, Message message, Result result);
}
