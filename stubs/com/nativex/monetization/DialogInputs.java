package com.nativex.monetization;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public class DialogInputs
{
	String currencyName;
	int currencyAmount;

	public void setCurrencyName(String currencyName)
	{
		this.currencyName = currencyName;
	}

	public void setCurrencyAmount(int currencyAmount)
	{
		this.currencyAmount = currencyAmount;
	}
}
