/*
 * Empty class; its instances carry no data beyond their type.
 */
package com.obladex.prometheus.common.event;

public class SyncDataFinishedEvent {
}
