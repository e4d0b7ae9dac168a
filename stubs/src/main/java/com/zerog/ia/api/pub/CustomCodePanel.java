/*
 * Stand-in for com.zerog.ia.api.pub.CustomCodePanel, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

/**
 * A screen of the graphical installer. The installer sets customCodePanelProxy before it calls
 * setupUI, then panelIsDisplayed when the panel is shown, and okToContinue or okToGoPrevious when
 * the user presses Next or Previous.
 */
public abstract class CustomCodePanel extends JPanel {

    public CustomCodePanelProxy customCodePanelProxy;

    public abstract boolean setupUI(CustomCodePanelProxy customCodePanelProxy);

    public abstract void panelIsDisplayed();

    public abstract boolean okToContinue();

    public abstract boolean okToGoPrevious();

    public abstract String getTitle();
}
