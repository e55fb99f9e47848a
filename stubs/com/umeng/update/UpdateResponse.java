/*
 * Stand-in for the update service's SDK, which no package registry serves: only the members that
 * BT Host calls. See UmengUpdateAgent.
 */
package com.umeng.update;

/**
 * What the update server offers. The stand-in never offers an update, so it makes none.
 */
public class UpdateResponse {
}
