package com.gallaza.gallazaSdk.core.presentation.view

/**
 * The screens' name for the SDK's base activity: the fragments reach the view models and the
 * activity's helpers through it.
 */
typealias DIProvidingBaseActivity = BaseSdkActivity
