package com.dm.dmsdk.model;

/**
 * Request marker; it carries no values.
 */
public class FW_Upgrade {
}
