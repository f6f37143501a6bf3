package com.nativex.monetization.listeners;

import android.view.View;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public interface BannerCreated
{
	void bannerCreated(View view);
}
