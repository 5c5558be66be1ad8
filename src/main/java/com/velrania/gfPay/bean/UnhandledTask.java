package com.velrania.gfPay.bean;

/**
 * A queued job. A lower priority number runs first.
 */
public class UnhandledTask {
    public int priority;
    public Runnable runnable;
}
