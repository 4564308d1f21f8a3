/*
 * Shows a paged list of gift bags and lets the user claim a code from one of them. The fragment
 * registers listeners on a shared GiftViewModel. The loading listener toggles a progress
 * indicator. The gift-bag listener appends each fetched page to records and sets the empty and
 * footer text. The draw listener copies a claimed code and updates the matching record. Page 1 is
 * requested in onActivityCreated, once onViewCreated has bound the views. Later pages are
 * requested by ScrollListener, and mIsLoadingOrComplete stops it from requesting again while set.
 */
package com.zenrevex.core.ui.gift

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.zenrevex.core.data.beans.DrawLibao
import com.zenrevex.core.data.beans.GiftBag
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.utils.copy
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class GiftListFragment : BaseFragment() {
    private lateinit var adapter: GiftAdapter
    private lateinit var ivClose: ImageView
    lateinit var lvRecords: ListView
    val viewModel = GiftViewModel.instance()
    /**
     * The adapter is built on this same list object, so every change to it must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private var records: MutableList<GiftBag> = mutableListOf()
    private lateinit var tvEmpty: TextView

    /**
     * Set while a later page is pending and left set after an empty page ends the data; while
     * true, scrolling requests nothing.
     */
    var mIsLoadingOrComplete = false
    /**
     * True when every row fits on screen, which suppresses both the footer and further page
     * requests.
     */
    var mIsAllVisible = false
    var mLoadMoreView: TextView? = null
    /**
     * One-based number of the last page requested; it is raised before each request and lowered
     * again if that page fails.
     */
    var curPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setLoadingListener { loading ->
            if (loading) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lp = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT)
        val tv = TextView(mContext)
        tv.text = "正在加载更多..."
        tv.textSize = 10f
        tv.gravity = Gravity.CENTER
        tv.layoutParams = lp
        mLoadMoreView = tv
        mLoadMoreView?.setPadding(0, 8, 0, 0)

        ivClose = view.findViewById(resId("iv_close"))
        lvRecords = view.findViewById(resId("lv_records"))
        tvEmpty = view.findViewById(resId("tvEmpty"))

        lvRecords.setOnScrollListener(ScrollListener(this));

        adapter = GiftAdapter(mContext!!, records)
        lvRecords.adapter = adapter
        adapter.onClickListener = View.OnClickListener {
            // The row position is read from the clicked view's tag, stored under the view's own id
            // as key.
            drawLibao(records[it.getTag(it.id) as Int].id.toString())
        }
    }

    fun drawLibao(lbid: String) {
        viewModel.drawLibao(lbid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_gift_bag"), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            activity?.onBackPressed()
        }

        // Registered before giftBag(curPage) below so the first page's result has a receiver.
        viewModel.setGiftBagListener { success, any ->
            if (success) {
                val beans = any as List<GiftBag>

                YLogger.d("OrderRecords size: ${beans.size}")

                records.addAll(beans)

                // An empty page means no more data, so the flag stays true and the footer reads as
                // finished; only on page 1 is the empty notice shown.
                if (beans.size == 0) {
                    if (curPage == 1) {
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = "还没有订单数据哦"
                    }
                    mIsLoadingOrComplete = true
                    mLoadMoreView?.text = "所有数据加载完毕"
                } else {
                    mIsLoadingOrComplete = false
                }
                adapter.notifyDataSetChanged()
            } else if (curPage > 1) {
                // A later page that fails is asked for again at the next scroll to the end.
                curPage -= 1
                mIsLoadingOrComplete = false
                YLogger.d(any.toString());
            } else {
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.text = "加载失败 : $any"
                YLogger.d(any.toString());
            }
        }
        viewModel.giftBag(curPage)
        viewModel.setDrawLibaoListener { success, any ->
            if (success) {
                // The toast and record update happen only if copying to the clipboard reports
                // success; a false result falls through to the failure toast.
                if (any is DrawLibao && activity!!.copy(any.code!!)) {
                    activity?.let { Toast.makeText(it, "礼包码已复制：${any.code}", Toast.LENGTH_SHORT).show() }

                    upData(any)
                } else {
                    activity?.let { Toast.makeText(it, "获取礼包码失败！", Toast.LENGTH_SHORT).show() }
                }
            } else {
                activity?.let { Toast.makeText(it, any.toString(), Toast.LENGTH_SHORT).show() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearListeners()
    }

    /**
     * Copies the claimed draw state onto every record whose id matches, then redraws the list.
     */
    private fun upData(data: DrawLibao) {
        records.forEach {
            if (it.id == data.id) {
                it.draw = data.draw
            }
        }
        adapter.notifyDataSetChanged()
    }

    // Requests the next page once the list has been scrolled to its last item.
    class ScrollListener(private val fragment: GiftListFragment) : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // For example, 4 rows with 4 visible gives true, so no paging happens.
            fragment.mIsAllVisible = totalItemCount == visibleItemCount
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // Once the footer is added, the list's adapter count includes it, so with 10 records
            // the footer is position 10 and reaching it triggers the request.
            if (view.lastVisiblePosition == fragment.lvRecords.adapter.count - 1) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!fragment.mIsLoadingOrComplete && !fragment.mIsAllVisible) {
                        fragment.mIsLoadingOrComplete = true
                        // The flag is set before the 1-second delay so repeated idle events cannot
                        // queue a second request for the same page.
                        view.postDelayed({
                            fragment.curPage += 1
                            fragment.viewModel.giftBag(fragment.curPage)
                        }, 1000)
                    }
                }
            }

            // The footer is added only once, on the first scroll-state change of a list taller
            // than the screen.
            if (fragment.lvRecords.footerViewsCount == 0 && !fragment.mIsAllVisible) {
                fragment.lvRecords.addFooterView(fragment.mLoadMoreView)
            }
        }
    }
}
