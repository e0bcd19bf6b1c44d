/*
 * Backs a view pager with fragments and tab titles added in pairs, so position n in getItem and
 * getPageTitle refers to the nth addFragment call.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabFragmentAdapter(supportFragmentManager: FragmentManager) :
    FragmentPagerAdapter(supportFragmentManager) {
    private val fragmentList : List<Fragment> = ArrayList()
    private val fragmentTitleList : List<String> = ArrayList()
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentTitleList[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Appends to both lists together so they stay the same length; the read-only fields are cast
     * to ArrayList so this method can add to them.
     */
    fun addFragment(fragment: Fragment, title: String) {
        (fragmentList as ArrayList<Fragment?>).add(fragment)
        (fragmentTitleList as ArrayList<String>).add(title)
    }

}
