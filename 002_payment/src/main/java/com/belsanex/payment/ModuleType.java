/*
 * idOf hashes each constant's name(), so renaming a constant changes its id.
 */
package com.belsanex.payment;

/**
 * The payment module kinds.
 */
public enum ModuleType {
	SMS, CMCC, WAP
}
