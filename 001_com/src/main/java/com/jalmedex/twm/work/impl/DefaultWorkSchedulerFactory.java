package com.jalmedex.twm.work.impl;

/**
 * Default factory class named by WorkSchedulerFactory.
 */
public class DefaultWorkSchedulerFactory
{
}
