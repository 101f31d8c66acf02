/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.enums;

public enum StateType { NEW, PROCESSING, COMPLETED, REJECTED }
