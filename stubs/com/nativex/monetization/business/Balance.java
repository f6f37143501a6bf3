package com.nativex.monetization.business;

/** Stand-in for the NativeX SDK (see MonetizationManager). */
public class Balance
{
	private final String amount;
	private final String displayName;
	private final String externalCurrencyId;
	private final String id;

	public Balance(String amount, String displayName, String externalCurrencyId, String id)
	{
		this.amount = amount;
		this.displayName = displayName;
		this.externalCurrencyId = externalCurrencyId;
		this.id = id;
	}

	public String getAmount()
	{
		return amount;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getExternalCurrencyId()
	{
		return externalCurrencyId;
	}

	public String getId()
	{
		return id;
	}
}
