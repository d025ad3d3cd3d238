/*
 * Stand-in for the fallback ad SDK's error codes.
 */
package com.inmobi.monetization;

/**
 * No constants, unlike the SDK's enum.
 */
public enum IMErrorCode {
}
