/*
 * Provides the two pieces the Android sync framework needs for an account-based sync adapter: a
 * bound Service exposing an account authenticator, and a ContentProvider for the sync authority.
 * Every authenticator operation returns null, so no account can be added or confirmed and no token
 * issued through it. The provider reports success on create and answers every query, insert,
 * update and delete with nothing.
 */
package com.solnotor.mywellness.sync

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/** What the system needs to run MyWellnessSyncService: the sync account's authenticator (no credentials kept). */
class SyncAuthenticatorService : Service() {
    /**
     * Lazy, so the authenticator is built on the first bind, when the service's context is
     * attached, rather than during construction.
     */
    private val authenticator by lazy { Authenticator(this) }

    /**
     * iBinder is the authenticator's binder, the one the AccountManager talks to.
     */
    override fun onBind(intent: Intent?) = authenticator.iBinder

    class Authenticator(context: Context) : AbstractAccountAuthenticator(context) {
        override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null
        override fun addAccount(response: AccountAuthenticatorResponse?, type: String?, token: String?, features: Array<out String>?, options: Bundle?): Bundle? = null
        override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null
        override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, token: String?, options: Bundle?): Bundle? = null
        override fun getAuthTokenLabel(authTokenType: String?): String? = null
        override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, token: String?, options: Bundle?): Bundle? = null
        override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle? = null
    }
}

/** The sync's content authority; the synced data lives in the app's own storage, so it serves nothing. */
class SyncProvider : ContentProvider() {
    /**
     * Returning true reports a successful load to the system.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Reports zero rows affected.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
