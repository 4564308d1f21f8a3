/*
 * Shows a paged list of login records, loading page 1 when the activity is created and each
 * further page when scrolling comes to rest at the bottom. Pages are fetched by this fragment's
 * own view model, which calls back on the UI thread. Each result is appended to the records list
 * that the adapter draws from. The flag mIsLoadingOrComplete gates requests: the scroll listener
 * sets it, a non-empty page or a failure clears it, and an empty page leaves it set so paging
 * stops.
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
import com.zenrevex.core.data.beans.LoginRecord
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.adapter.LoginRecordsAdapter
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class LoginRecordListFragment : BaseFragment() {

  /**
   * Each instance() call builds a new view model, so this fragment alone holds its listeners.
   */
  val viewModel = LoginRecordListViewModel.instance()
  /**
   * Grows page by page; the adapter is built on this same list, so appending and then calling
   * notifyDataSetChanged shows the new rows.
   */
  private var records: MutableList<LoginRecord> = arrayListOf()
  private lateinit var tvEmpty: TextView
  private lateinit var ivClose: ImageView
  private lateinit var adapter: LoginRecordsAdapter
  lateinit var lvRecords: ListView
  /**
   * Page last requested; the empty-list message is shown only when page 1 comes back empty.
   */
  var curPage: Int = 1
  var mLoadMoreView: TextView? = null
  var mIsLoadingOrComplete: Boolean = false
  /**
   * True while every row fits on screen, which stops both the next-page request and the footer
   * from being added.
   */
  var mIsAllVisible: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel.setLoadingListener { loading ->
      if (loading) showLoading()
      else dismissLoading()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val lp = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
      AbsListView.LayoutParams.WRAP_CONTENT)
    mLoadMoreView = TextView(mContext).apply {
      text = "正在加载更多..."
      textSize = 10f
      gravity = Gravity.CENTER
      layoutParams = lp
    }
    mLoadMoreView?.setPadding(0, 8, 0, 0)
    ivClose = view.findViewById(resId("iv_close"))
    lvRecords = view.findViewById(resId("lv_records"))
    tvEmpty = view.findViewById(resId("tvEmpty"))
    lvRecords.setOnScrollListener(object : AbsListView.OnScrollListener {
      override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        mIsAllVisible = totalItemCount == visibleItemCount
      }
      override fun onScrollStateChanged(listView: AbsListView, scrollState: Int) {
        // Load the next page once scrolling stops at the last item
        if (listView.lastVisiblePosition == lvRecords.adapter.count - 1) {
          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!mIsLoadingOrComplete && !mIsAllVisible) {
              // Set before the one-second delay so further idle events at the bottom cannot queue
              // duplicate page requests. Only a non-empty page or a failure clears it again.
              mIsLoadingOrComplete = true
              listView.postDelayed({
                curPage++
                viewModel.getLoginRecords(curPage)
              }, 1000)
            }
          }
        }
        // The footer is added once, on the first scroll-state change while the list overflows the
        // screen, and later shows the all-loaded text.
        if (lvRecords.footerViewsCount == 0 && !mIsAllVisible) lvRecords.addFooterView(mLoadMoreView)
      }
    })
    adapter = LoginRecordsAdapter(this.mContext!!, records)
    lvRecords.adapter = adapter
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    ivClose.setOnClickListener {
      activity?.onBackPressed()
    }
    viewModel.setLoginRecordsListener { isSuccess, result ->
      if (isSuccess) {
        // The view model hands success data over as Any?, so it is cast back here.
        val list = result as List<LoginRecord>
        YLogger.d("OrderRecords size: ${list.size}")
        records.addAll(list)
        if (list.isEmpty()) {
          // no data
          if (curPage == 1) {
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "还没有订单数据哦"
          }
          // Left set so no further page is requested.
          mIsLoadingOrComplete = true
          mLoadMoreView?.text = "所有数据加载完毕"
        } else mIsLoadingOrComplete = false
        adapter.notifyDataSetChanged()
      } else {
        // A failed page is asked again on the next stop at the end.
        if (curPage > 1) curPage--
        mIsLoadingOrComplete = false
        tvEmpty.visibility = View.VISIBLE
        tvEmpty.text = "加载失败 : $result"
        YLogger.d(result.toString())
      }
    }
    // First request is made only after both listeners are set, so its result is not dropped.
    viewModel.getLoginRecords(curPage)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(resLayout("fragment_login_records"), container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops both callbacks so a page that finishes after destruction touches no views.
    viewModel.clearListeners()
  }
}
