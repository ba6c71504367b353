package com.selrivio.sdk.client;

/**
 * The SDK's clients that the game asks SelriVioSDK for.
 */
public interface Client {
}
