package com.tellelio.gaia.android.sdk.iab.request;

/**
 * Base of the in-app billing requests
 */
public class IabRequest {
}
