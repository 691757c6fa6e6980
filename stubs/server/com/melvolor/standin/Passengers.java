// Stand-in back-end: endpoints for passenger and operator booking, fares, history, invoices, emergency, support, cards, wallet and trip payments.
package com.melvolor.standin;

final class Passengers {

    static void register(BackEnd backEnd) {
    }
}
