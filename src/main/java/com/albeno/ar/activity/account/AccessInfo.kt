package com.albeno.ar.activity.account

/**
 * Parsed from the sign-in response and persisted with Gson.
 */
class AccessInfo
