/*
 * Maps each link kind to a string key from type() and an icon drawable id from resources(); NONE
 * and NORMAL_LINK share the same icon.
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

import com.dalvifen.fadi.easyaccounting.R

enum class LinkType(private val type:String,private val resources:Int){
  NONE("none", R.drawable.ic_link_none) ,
  YOUTUBE("youtube",R.drawable.ic_link_youtube),
  WHATSAPP("whatsapp",R.drawable.ic_link_whatsapp),
    TELEGRAM("telegram", R.drawable.ic_link_telegram),
    MESSENGER("messenger", R.drawable.ic_link_messenger),
     GOOGLE_PLAY("google_play",R.drawable.ic_link_googleplay),
    NORMAL_LINK("normal_link",R.drawable.ic_link_none);

    fun resources(): Int = resources

    fun type(): String = type
}
