package com.nativex.advertiser;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public interface AdvertiserListener
{
	void onActionComplete(Boolean success);
}
