/*
 * Drives the user tab of the app: it shows who is logged in, a server-supplied list of link rows,
 * the image cache size with a clear action, the app version, agreement pages, a market rating link
 * and logout. The root view is inflated once and kept, then initView binds its child views and
 * initData starts four independent loads whose results arrive in any order. Login state is read
 * from UserSession and refreshed in onResume and on two local broadcasts. Logout sends one of
 * those broadcasts itself, so the fragment redraws through its own receiver.
 */
package cn.branonex.financial_v2.ui.tab_user.fragment

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.branonex.financial_v2.R
import cn.branonex.financial_v2.api.DratetiaUserApi
import cn.branonex.financial_v2.api.LoanApi
import cn.branonex.financial_v2.api.PassportApi
import cn.branonex.financial_v2.api.PushUserApi
import cn.branonex.financial_v2.courier.login.LoginRouter
import cn.branonex.financial_v2.model.ApiResponse
import cn.branonex.financial_v2.model.ApiDataResponse
import cn.branonex.financial_v2.model.NamedLink
import cn.branonex.financial_v2.model.dratetia.UserInfo
import cn.branonex.financial_v2.model.dratetia.UserInfoResponse
import cn.branonex.financial_v2.model.dratetia.UserSession
import cn.branonex.financial_v2.ui.BaseFragment
import cn.branonex.financial_v2.ui.CommonBrowserActivity
import cn.branonex.financial_v2.ui.tab_user.util.CacheDirectoryHelper
import cn.branonex.financial_v2.ui.tab_user.widget.LinkItemView
import cn.branonex.financial_v2.util.PushHelper
import cn.branonex.financial_v2.util.prefs.GuideStateManager
import com.dratetia.libraries.clui.tips.dialog.LoadingDialog
import cn.branonex.common.account.data.AccountStore
import com.dratetia.support.cldata.CLData
import com.dratetia.support.cldata.callback.CLDataCallback
import com.dratetia.support.network.callback.EmptyCallback
import com.dratetia.support.common.util.FileUtils
import com.dratetia.support.common.util.MediaScanner

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.io.File
import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One click listener serves every clickable row, and onClick dispatches by view id.
 */
class FinancialUserFragment : BaseFragment(), View.OnClickListener {
    /**
     * Kept across view recreation: onCreateView reuses it, and onDestroyView detaches it from its
     * parent so it can be returned to a new container.
     */
    private var mainView: View? = null

    /**
     * These views are assigned in initView, so reading them before onViewCreated throws;
     * loadingDialog is assigned only when logout is tapped.
     */
    lateinit var userLayout: LinearLayout
    lateinit var userImgView: ImageView
    lateinit var phoneTextView: TextView
    lateinit var itemContent: LinearLayout
    lateinit var clearLayout: LinearLayout
    lateinit var clearTextView: TextView
    lateinit var versionLayout: LinearLayout
    lateinit var versionTextView: TextView
    lateinit var agreementUserLayout: LinearLayout
    lateinit var agreementPrivacyLayout: LinearLayout
    lateinit var backTextView: TextView
    lateinit var loadingDialog: ProgressDialog

    /**
     * Created in onCreate; while it is null, the safe calls in getUserLoginInfo send nothing.
     */
    private var apiDratetiaBranonexCn: DratetiaUserApi? = null

    private var gson: Gson? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiDratetiaBranonexCn = CLData.create(DratetiaUserApi::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The second and later calls return the existing view with its current contents instead of
        // inflating again.
        if (null == mainView) {
            mainView = inflater.inflate(R.layout.fragment_user_financial, container, false)
        }
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gson = Gson()

        // Without a root view there is nothing to bind, so the host activity is closed.
        if (null != mainView) {
            initView()
        } else {
            activity?.finish()
        }
    }

    private fun initView() {
        if (null != mainView) {
            userLayout = mainView!!.findViewById(R.id.rl_user_info)
            userImgView = mainView!!.findViewById(R.id.iv_user)
            phoneTextView = mainView!!.findViewById(R.id.tv_phone)
            itemContent = mainView!!.findViewById(R.id.ll_item_content)
            clearLayout = mainView!!.findViewById(R.id.ll_clear)
            clearTextView = mainView!!.findViewById(R.id.tv_clear)
            versionLayout = mainView!!.findViewById(R.id.ll_version)
            versionTextView = mainView!!.findViewById(R.id.tv_version)
            agreementUserLayout = mainView!!.findViewById(R.id.ll_agreement_user)
            agreementPrivacyLayout = mainView!!.findViewById(R.id.ll_agreement_privacy)
            backTextView = mainView!!.findViewById(R.id.tv_back)

            userLayout.setOnClickListener(this)
            clearLayout.setOnClickListener(this)
            versionLayout.setOnClickListener(this)
            agreementUserLayout.setOnClickListener(this)
            agreementPrivacyLayout.setOnClickListener(this)
            backTextView.setOnClickListener(this)
        }

        // Runs after binding because setCurrentVersionView writes to versionTextView straight
        // away.
        initData()
    }

    private fun initData() {
        // Only the version label is set synchronously; the cache size is computed on a worker
        // thread, and the user info and menu come back from network callbacks.
        setCurrentVersionView()
        loadCacheSize()
        getUserLoginInfo()
        getItemMenu()
    }

    /**
     * 接口获取item菜单列表
     */
    private fun getItemMenu() {
        // A fresh API instance is made for each request, unlike the user API kept in a field.
        val loanApi = CLData.create(LoanApi::class.java)
        loanApi.menuList.enqueue(object : Callback<ApiDataResponse<List<NamedLink>>> {
            override fun onResponse(call: Call<ApiDataResponse<List<NamedLink>>>?, response: Response<ApiDataResponse<List<NamedLink>>>?) {
                // An answer that arrives after the fragment has left its activity is dropped.
                if (activity == null) return
                val apiResponse = response?.body()
                apiResponse?.let {
                    // A null or empty list leaves the current menu rows as they are.
                    val list = apiResponse.data
                    if (list != null && list.isNotEmpty()) {
                        setDataToItemMenu(list)
                    }
                }
            }

            // On failure the menu container keeps whatever rows it already has.
            override fun onFailure(call: Call<ApiDataResponse<List<NamedLink>>>?, t: Throwable?) {
            }
        })
    }

    fun setDataToItemMenu(data: List<NamedLink>) {
        // Clearing first keeps repeated calls from stacking duplicate rows; rows are added in list
        // order, one LinkItemView per entry.
        itemContent.removeAllViews()
        for (i in data.indices) {
            val linkItem = data[i]
            val itemView = LinkItemView(this.activity)
            itemView.setDataToView(linkItem)
            itemContent.addView(itemView)
        }
    }


    override fun onResume() {
        super.onResume()
        resumeView()
    }

    fun resumeView() {
        // Called from onResume, from the logout broadcast and after a rejected user-info request,
        // so the login-dependent views always follow the current UserSession.
        if (isLogin(activity)) {
            fillData(UserSession.getUserInfo(activity))
            backTextView.visibility = View.VISIBLE
        } else {
            phoneTextView.text = "未登录"
            backTextView.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun fillData(userInfo: UserInfo?) {
        // Skipped once detached. Masking keeps characters 0–2 and 7–10, for example "12345678901"
        // becomes "123****8901".
        activity?.run {
            if (userInfo == null) {
                // With nothing saved yet, the info is fetched; a successful fetch saves it and
                // calls back here with non-null data.
                getUserLoginInfo()
            } else {
                phoneTextView.text = "${userInfo.phone.substring(0, 3)}****${userInfo.phone.substring(7, 11)}"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_user_info -> onClickUserLayout()
            R.id.ll_clear -> deleteCache()
            R.id.ll_version -> gradeToApp(activity)
            // Both agreement rows open fixed addresses from the companion object in the in-app
            // browser.
            R.id.ll_agreement_user -> CommonBrowserActivity.startBrowser(context, agreementUser)
            R.id.ll_agreement_privacy -> CommonBrowserActivity.startBrowser(context, agreementPrivacy)
            R.id.tv_back -> {
                // Kept in a field so either callback can dismiss it; it cannot be cancelled, which
                // holds the user on the screen until logout answers.
                loadingDialog = ProgressDialog(v.context, ProgressDialog.THEME_HOLO_LIGHT)
                loadingDialog.setMessage("正在退出...")
                loadingDialog.setCancelable(false)
                loadingDialog.show()

                val api = CLData.create(PassportApi::class.java)
                api.logout().enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            // Code 1 means the server ended the session, so local state is torn
                            // down in order: the session is cleared, the push token is unbound
                            // with a callback that ignores the result, and the login state is set
                            // to 0.
                            if (body.code == 1) {
                                UserSession.clear(activity)
                                MediaScanner.scanMedia(activity)

                                val token = PushHelper.getPushToken(activity)
                                val pushUserApi = CLData.create(PushUserApi::class.java)
                                pushUserApi.unbindDevice(token).enqueue(EmptyCallback())

                                GuideStateManager.setLoginState(activity, 0)
                                loadingDialog.dismiss()
                                activity?.run {
                                    // The fragment also receives this action, and doReceive then
                                    // redraws the logged-out state through resumeView.
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("receiver_loginout_success"))
                                }

                            } else {
                                loadingDialog.dismiss()
                                showToast(body.msg)
                            }
                        } else {
                            // A non-2xx reply goes through onFailure with a null throwable, so it
                            // shows the same network error toast.
                            onFailure(call, null)
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable?) {
                        loadingDialog.dismiss()
                        showToast("网络错误，请重试")
                    }
                })
            }
        }
    }

    private fun onClickUserLayout() {
        // When already logged in, tapping the user area does nothing.
        if (!isLogin(activity)) {
            LoginRouter.openLogin(activity)
        }
    }

    private fun isLogin(context: Context?): Boolean {
        return UserSession.isLogin(context)
    }

    override fun onDestroyView() {
        if (null != mainView) {
            (mainView!!.parent as ViewGroup).removeView(mainView)
        }
        super.onDestroyView()
    }

    fun getUserLoginInfo() {
        // Only sent while logged in, with the stored access token; a null response is ignored.
        if (isLogin(activity)) {
            val accessToken = AccountStore.getAccessToken(activity)
            apiDratetiaBranonexCn?.getLoginInfoByToken(accessToken)?.enqueue(object : CLDataCallback<UserInfoResponse>() {
                override fun onResponse(call: Call<UserInfoResponse>?, response: Response<UserInfoResponse>?) {
                    if (response == null) return
                    val body = response.body()
                    activity?.run {
                        // Code 1 with data is the only path that updates UserSession; the saved
                        // info then feeds later resumeView calls.
                        if (body.code == 1) {
                            if (null != body.data) {
                                val userInfo = body.data
                                UserSession.saveUserInfo(this, userInfo)
                                fillData(userInfo)
                            }
                        } else {
                            // A non-1 code leaves the saved session alone. The screen is redrawn
                            // from whatever UserSession holds, and the server message is shown.
                            // With no saved user info the redraw would fetch again, so it is skipped.
                            if (UserSession.getUserInfo(this) != null) {
                                resumeView()
                            }
                            showToast(body.msg)
                        }
                    }
                }
            })
        }
    }

    override fun shouldRegisterReceiver(filter: IntentFilter): Boolean {
        // These are the two actions that doReceive handles.
        filter.addAction("receiver_login_success")
        filter.addAction("receiver_loginout_success")
        return true
    }

    override fun doReceive(intent: Intent) {
        intent.action?.let {
            // A login broadcast fetches and shows the new user, while a logout broadcast redraws
            // the logged-out views.
            when (it) {
                "receiver_login_success" -> getUserLoginInfo()
                "receiver_loginout_success" -> resumeView()
            }
        }
    }

    private fun showToast(msg: String) {
        val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
        // Centred on screen and offset 50 pixels downward.
        toast.setGravity(Gravity.CENTER, 0, 50)
        toast.show()
    }

    override fun onDetach() {
        super.onDetach()
    }

    //删除缓存
    fun deleteCache() {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        object : Thread() {
            override fun run() {
                val cacheDirectory = CacheDirectoryHelper.getCacheDirectory(activity)
                FileUtils.delete(File(cacheDirectory, "uil-images"))
                if (!isActivityDead) {
                    // Glide's disk cache clear has to run off the main thread, which this worker
                    // thread satisfies.
                    Glide.get(activity).clearDiskCache()
                }
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Uses the same "0.00" + "MB" format that loadCacheSize produces.
                        clearTextView.text = "0.00MB"
                        if (!isActivityDead) {
                            loadingDialog.dismiss()
                        }
                    }
                })
            }
        }.start()
    }

    //计算cache的大小
    fun loadCacheSize() {
        // Sizes are summed in bytes and shown in megabytes with two decimals. For example,
        // 1,572,864 bytes gives 1572864 / 1024 / 1024 = 1.5, shown as "1.50MB".
        object : Thread() {
            override fun run() {
                val cacheSize: String
                val cacheDirectory = CacheDirectoryHelper.getCacheDirectory(activity)
                val uilCacheSize = calculateCacheSize(File(cacheDirectory, "uil-images"))
                val glideCache = calculateCacheSize(Glide.getPhotoCacheDir(activity))
                val total = uilCacheSize + glideCache
                val decimalFormat = DecimalFormat("0.00")
                cacheSize = decimalFormat.format(total / 1024.0 / 1024.0) + "MB"
                // If the fragment has left its activity by the time the sum is ready, the label is
                // not updated.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        clearTextView.text = cacheSize
                    }
                })
            }
        }.start()
    }

    //递归求取目录内文件的总大小
    fun calculateCacheSize(file: File?): Long {
        // Walks the tree depth first: a directory adds up its children, and a plain file adds its
        // length in bytes. A null argument gives 0, and a path that does not exist is not a
        // directory and has length 0.
        var size = 0L
        if (file != null) {
            if (file.isDirectory) {
                val fileList = file.listFiles()
                for (child in fileList) {
                    size += calculateCacheSize(child)
                }
            } else {
                size += file.length()
            }
        }
        return size
    }

    //获取当前软件版本
    private fun setCurrentVersionView() {
        val currentVersion = MediaScanner.getVersionName(activity)
        // The version name is placed into the label's format string through %s.
        versionTextView.text = String.format("当前版本 %s", currentVersion)
    }

    //去应用市场评分
    private fun gradeToApp(context: Context?) {
        // With no context, the package name is empty and the manager is null, so the resolve check
        // fails and the toast is shown.
        val uri = Uri.parse("market://details?id=" + (context?.packageName ?: ""))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val manager = context?.packageManager
        val marketActivity = manager?.let { intent.resolveActivity(it) }
        // The intent is launched only if some installed app resolves it, and the catch shows the
        // same toast if the launch still fails.
        if (marketActivity != null) {
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT)
                    .show()
            }

        } else {
            Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object {
        /**
         * These are opened by the two agreement rows in onClick.
         */
        private val agreementUser = "https://links.example/url/e43FFkSC"
        private val agreementPrivacy = "https://links.example/url/2zLFFkST"


        private val borrowMoney = "https://links.example/url/EjcFFk7z"
        private val payBack = "https://links.example/url/3m2FFk7P"
        private val card = "https://links.example/url/zcgFFQ8N"
    }
}
