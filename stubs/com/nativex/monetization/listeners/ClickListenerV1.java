package com.nativex.monetization.listeners;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public interface ClickListenerV1
{
	void onClick(boolean userPerformedAction);
}
