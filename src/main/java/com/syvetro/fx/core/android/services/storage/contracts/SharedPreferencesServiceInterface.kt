/*
 * Specializes the generic key-value storage contract with String as its type argument.
 */
package com.syvetro.fx.core.android.services.storage.contracts

import com.syvetro.fx.core.services.storage.contracts.KeyValueStorageServiceInterface

interface SharedPreferencesServiceInterface : KeyValueStorageServiceInterface<String>
