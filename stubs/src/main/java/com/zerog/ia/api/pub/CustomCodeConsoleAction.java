/*
 * Stand-in for com.zerog.ia.api.pub.CustomCodeConsoleAction, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/**
 * A step of the console installer: setup once, then executeConsoleAction when the step is
 * reached. Its proxy is com.zerog.ia.api.priv.InstallConsole.cccp.
 */
public abstract class CustomCodeConsoleAction {

    public abstract boolean setup();

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public abstract String getTitle();
}
