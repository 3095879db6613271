/*
 * Adds no members; pay plugins get everything from BasePluginProtocol.
 */
package com.drataro.commonsdk.protocols;

public abstract class PayPluginProtocol extends BasePluginProtocol {
}
