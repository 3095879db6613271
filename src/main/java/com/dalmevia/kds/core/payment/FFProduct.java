package com.dalmevia.kds.core.payment;

/**
 * A store product as the game asks for it and as the store describes it.
 */
public class FFProduct {
}
