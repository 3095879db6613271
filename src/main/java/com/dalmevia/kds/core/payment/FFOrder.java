package com.dalmevia.kds.core.payment;

/**
 * A payment order as the SDK and its payment server know it.
 */
public class FFOrder {
}
