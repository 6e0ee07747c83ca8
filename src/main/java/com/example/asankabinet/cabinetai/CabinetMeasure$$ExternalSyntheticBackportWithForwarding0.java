/*
 * Declares an empty public final class with no fields or methods.
 */
package com.example.asankabinet.cabinetai;

public final class CabinetMeasure$$ExternalSyntheticBackportWithForwarding0 {}
