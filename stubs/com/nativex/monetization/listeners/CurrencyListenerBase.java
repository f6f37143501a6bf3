package com.nativex.monetization.listeners;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public interface CurrencyListenerBase
{
}
