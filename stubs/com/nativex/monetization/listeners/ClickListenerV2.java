package com.nativex.monetization.listeners;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public interface ClickListenerV2
{
	void onClick(int value, boolean userPerformedAction);
}
