/*
 * Shows a paged list of RecommendBean items, requesting pages through a RecommendViewModel and
 * appending each successful page to records, which the adapter draws. Page 1 is requested once the
 * activity is created. Later pages are requested one second after scrolling stops with the last
 * row visible, and mIsLoadingOrComplete blocks a second request until a result returns. Results
 * come back through the view-model's listener on the UI thread: an empty page ends paging, and a
 * failed later page rolls curPage back. Tapping a row opens its download URL with an ACTION_VIEW
 * intent.
 */
package com.zenrevex.core.ui.recommend

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zenrevex.core.data.beans.RecommendBean
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class RecommendListFragment : BaseFragment() {

    /**
     * instance() builds a new view-model on every call, so the listeners set here belong to this
     * fragment alone.
     */
    val viewModel: RecommendViewModel = RecommendViewModel.instance()
    private lateinit var tvTitle: TextView
    private lateinit var ivClose: ImageView
    private lateinit var tvEmpty: TextView

    lateinit var lvRecords: android.widget.ListView
    private lateinit var adapter: RecommendAdapter
    /**
     * Each successful page is appended here, and the click handler indexes into it by position.
     */
    private var records: MutableList<RecommendBean> = ArrayList()

    /**
     * Number of the last page requested; it starts at 1, goes up just before each later request
     * and goes back down when that request fails.
     */
    var curPage = 1

    /**
     * True while a later page is pending, or after an empty page has ended the list; while set,
     * scrolling requests nothing.
     */
    var mIsLoadingOrComplete = false

    var mLoadMoreView: TextView? = null
    /**
     * Recomputed on every scroll callback; with 3 rows in total and 3 visible it is true, which
     * suppresses both paging and the footer.
     */
    var mIsAllVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view-model calls this with true before each request and with false once the result
        // reaches the UI thread.
        viewModel.setLoadingListener { isloading ->
            if (isloading) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = android.widget.AbsListView.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // Footer row shown while more pages may come; its text switches to the finished message
        // after an empty page.
        mLoadMoreView = TextView(mContext).apply {
            text = "正在加载更多..."
            textSize = 10f
            gravity = android.view.Gravity.CENTER
            layoutParams = params
        }
        mLoadMoreView?.setPadding(0, 8, 0, 0)

        tvTitle = view.findViewById(resId("tv_title"))
        ivClose = view.findViewById(resId("iv_close"))
        lvRecords = view.findViewById(resId("lv_records"))
        tvEmpty = view.findViewById(resId("tvEmpty"))
        tvTitle.text = "推荐"

        lvRecords.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                mIsAllVisible = totalItemCount == visibleItemCount
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

                // 只有当Adapter的最后一个可见Item在底部才加载数据
                if (view.lastVisiblePosition == lvRecords.adapter.count - 1) {
                    // 停止滚动
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // 如果当前在加载， 或者加载完全部数据， 则不继续加载
                        if (!mIsLoadingOrComplete && !mIsAllVisible) {
                            // Set before the delayed post so further idle events during the
                            // one-second wait cannot schedule a second page load; it is cleared
                            // when a non-empty page arrives or a later page fails.
                            mIsLoadingOrComplete = true
                            // curPage is incremented inside the runnable, so it changes only when
                            // the delayed request actually starts.
                            view.postDelayed(object : Runnable {
                                override fun run() {
                                    curPage += 1
                                    viewModel.recommend(curPage)
                                }

                            }, 1000)
                        }
                    }
                }

                // The footer is added at most once, on the first scroll-state change that happens
                // while the rows overflow the screen.
                if (lvRecords.footerViewsCount == 0) {
                    // 如果页面不够填满， 则不加入 footer
                    if (!mIsAllVisible) {
                        lvRecords.addFooterView(mLoadMoreView)
                    }
                }
            }
        })

        // The !! throws if mContext is null when the view is created.
        adapter = RecommendAdapter(mContext!!, records)
        lvRecords.adapter = adapter
        adapter.onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tag stored under the clicked view's own id is read as the record position; a
                // missing tag makes the Int cast throw.
                download(records.get(v?.getTag(v.id) as Int).downurl)
            }
        }
    }

    /**
     * A toast with the URL is shown only when an activity is attached, but startActivity runs
     * either way and throws if no app handles ACTION_VIEW.
     */
    fun download(url: String) {
        activity?.let {
            Toast.makeText(it, "下载:"+url, Toast.LENGTH_SHORT).show()
        }
        var uri = Uri.parse(url)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener { activity?.onBackPressed() }
        // This listener is registered before the page-1 request at the end of this method, so the
        // first result has a receiver.
        viewModel.setRecommendListener { success, data ->
            if (success) {
                // The success payload from the view-model is cast to a list without a check.
                var result = data as List<RecommendBean>
                YLogger.d("Recommend size: ${result.size}")
                records.addAll(result)
                // An empty page ends paging: on page 1 it also shows the empty message, and the
                // flag stays true so no later scroll requests again.
                if (result.size == 0) {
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
                YLogger.d(data.toString())
            } else {
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.text = "加载失败 : $data"
                YLogger.d(data.toString())
            }
        }
        // Only page 1 is requested here; every later page comes from the scroll listener.
        viewModel.recommend(curPage)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loading and result callbacks are dropped; results arriving after this are ignored.
        viewModel.clearListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_gift_bag"), container, false)
    }
}
