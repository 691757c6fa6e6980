// Stand-in back-end: endpoints for emergency contacts, SOS and support, cards, wallet and trip payments.
package com.melvolor.standin;

final class Payments {

    static void register(BackEnd backEnd) {
    }
}
