/*
 * Holds one material's name and id together with its price and quantity totals for each bill type.
 */
package quarevo

data class QuareVo(
    val matName: String,
    val matId: Int,
    val types: ArrayList<QuareVoType> = ArrayList()
)
