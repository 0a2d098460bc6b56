package com.Player.Source;

/** Filled only by the stream parser library; the app reads none of its fields. */
public class TPushSyncResult {
}
