/*
 * Payment connection kinds, each carrying a fixed integer code in value.
 */
package com.dalvifen.fadi.easyaccounting.payment

enum class ConnectType(val value:Int) {
    Show(1),
    Google(2),
    Agent(3),
    Rajhi(4),
    Fatora(5),

    EgEasyKash(6),
    EgEasyFawry(7),
}
