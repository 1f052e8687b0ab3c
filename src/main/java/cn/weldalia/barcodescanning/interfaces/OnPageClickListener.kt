/*
 * Declares one callback that reports which page position was clicked.
 */
package cn.weldalia.barcodescanning.interfaces

interface OnPageClickListener {
    fun onPageClick(position: Int)
}
