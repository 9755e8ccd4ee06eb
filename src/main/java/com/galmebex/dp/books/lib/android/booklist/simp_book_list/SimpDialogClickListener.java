package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.content.DialogInterface;

import app.action.CookieHelper;

/**
 * Dialog listener that starts the login to the library of the owner's book.
 */
public class SimpDialogClickListener implements DialogInterface.OnClickListener
{
	public final BookingBookListAct.CancelCallback owner;
	public final SimpBookListAct adapter;

	public SimpDialogClickListener(BookingBookListAct.CancelCallback owner, SimpBookListAct adapter)
	{
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// `which` is ignored, so every button wired to this listener starts the login.
		CookieHelper.startLogin(adapter, owner.book.account);
	}
}
