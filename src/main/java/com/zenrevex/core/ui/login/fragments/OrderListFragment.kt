/*
 * Shows the user's order records as a paged list, fetching page 1 once the activity is created and
 * each next page when scrolling stops on the last row. Two callbacks on the view model drive the
 * screen: a loading flag toggles the progress indicator, and a result callback appends each page
 * to the list bound to RecordsAdapter. curPage, mIsLoadingOrComplete and mIsAllVisible together
 * gate paging, so only one request is in flight and none follow an empty page. Views are bound in
 * onViewCreated, which must run before onActivityCreated uses them, and the callbacks are dropped
 * in onDestroy.
 */
package com.zenrevex.core.ui.login.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.zenrevex.core.data.beans.OrderRecord
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.adapter.RecordsAdapter
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class OrderListFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var lvRecords: ListView
    private lateinit var tvEmpty: TextView
    /**
     * The adapter gets this same list instance, so appending to it and then calling
     * notifyDataSetChanged is enough to show a new page.
     */
    private var records: MutableList<OrderRecord> = ArrayList()
    private lateinit var adapter: RecordsAdapter
    /**
     * getInstance builds a new view model on each call, so this fragment's callbacks are not
     * shared with any other screen.
     */
    val viewModel = OrderListViewModel.getInstance()
    /**
     * The page number starts at 1 and is pre-incremented before each load-more request, so the
     * first scroll-triggered request asks for page 2.
     */
    var curPage = 1

    // 正在加载或已全部加载
    var mIsLoadingOrComplete = false

    // 列表项是否全部可见
    var mIsAllVisible = false

    // 底部"正在加载更多"
    var mLoadMoreView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model reports true before each request and false when its result arrives, so
        // the indicator covers every page load.
        viewModel.setLoadingListener {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //  底部 "正在加载更多..."
        val params = AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT
        )
        // The footer is built once and reused, and its text is later switched to the end-of-data
        // message.
        mLoadMoreView = TextView(mContext).apply {
            text = "正在加载更多..."
            textSize = 10f
            gravity = Gravity.CENTER
            layoutParams = params
        }
        mLoadMoreView?.setPadding(0, 8, 0, 0)

        ivClose = view.findViewById<View>(resId("iv_close")) as ImageView
        lvRecords = view.findViewById<View>(resId("lv_records")) as ListView
        tvEmpty = view.findViewById<View>(resId("tvEmpty")) as TextView
        lvRecords.setOnScrollListener(object : AbsListView.OnScrollListener {
            // Once the footer is added, ListView's adapter count includes it. For example, 10
            // records plus the footer give a count of 11, so loading fires when position 10, the
            // footer, is visible.
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // 判断是否滚动到底部
                if (view.lastVisiblePosition == lvRecords.adapter.count - 1) {
                    // 当不滚动时
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mIsLoadingOrComplete && !mIsAllVisible) {
                        // 加载更多
                        mIsLoadingOrComplete = true
                        // mIsLoadingOrComplete is already true, so idle events during this
                        // one-second wait do not queue a second request.
                        view.postDelayed({
                            viewModel.getOrderRecords(++curPage)
                        }, 1000)
                    }
                }

                // 加入底部加载提示条
                if (lvRecords.footerViewsCount == 0 && !mIsAllVisible) {
                    // The footerViewsCount check adds the footer only once, and only when the rows
                    // do not all fit on screen.
                    lvRecords.addFooterView(mLoadMoreView)
                }
            }

            // When every row fits on screen (total equals visible), no footer is shown and no
            // further page is requested.
            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // 列表项是否全部可见
                mIsAllVisible = totalItemCount == visibleItemCount
            }
        })

        // mContext must be non-null here, or the !! throws.
        adapter = RecordsAdapter(mContext!!, records)
        lvRecords.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            activity?.onBackPressed()
        }
        // The callback is registered before the first request below, so page 1's result always has
        // a receiver.
        viewModel.setOrderRecordsListener { ok, data ->
            if (ok) {
                val rs = data as List<OrderRecord>
                YLogger.d("OrderRecords size: ${rs.size}")
                // An empty page adds nothing, so appending before the emptiness check is harmless.
                records.addAll(rs)
                if (rs.isEmpty()) {
                    // Only an empty first page shows the empty message. If pages 1 and 2 have rows
                    // and page 3 is empty, the footer instead reads that all data is loaded, and
                    // the flag stays true, so scrolling stops requesting.
                    if (curPage == 1) {
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = "还没有订单数据哦"
                    }
                    mIsLoadingOrComplete = true
                    mLoadMoreView?.text = "所有数据加载完毕"
                }
                else {
                    // A non-empty page reopens paging for the next stop at the bottom.
                    mIsLoadingOrComplete = false
                }
                adapter.notifyDataSetChanged()
            } else {
                // A failed page is asked again on the next stop at the end.
                if (curPage > 1) curPage--
                mIsLoadingOrComplete = false
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.text = "加载失败 : $data"
                YLogger.d(data.toString())
            }
        }
        viewModel.getOrderRecords(curPage)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Results that arrive after this point are ignored, because the view model invokes its
        // callbacks null-safely.
        viewModel.clearListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_order_records"), container, false)
    }

}
