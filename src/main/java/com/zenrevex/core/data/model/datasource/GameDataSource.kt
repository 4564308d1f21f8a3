/*
 * Runs the SDK's payment, order, role, update and user-activity requests as blocking calls and
 * turns each reply into a Result. Every method builds its form fields with
 * RootService.getRequestArgs or getRequestArgsU, then calls execute() on a Retrofit service. Most
 * methods pass the payload's popout to handlePopout before checking the code. Usually code 200
 * with non-null data gives Result.Success, and other codes put the server message in Result.Error.
 * Each body is wrapped in a try that catches Throwable. Because execute() blocks, callers must
 * stay off the Android main thread.
 */
package com.zenrevex.core.data.model.datasource

import com.zenrevex.core.data.beans.Addict
import com.zenrevex.core.data.beans.OrderRecord
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.PayConfig
import com.zenrevex.core.data.beans.PayResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.UpdateConfig
import com.zenrevex.core.data.beans.YiException
import com.zenrevex.core.data.model.api.FusionService
import com.zenrevex.core.data.model.api.GameOpsService
import com.zenrevex.core.data.model.api.PayService
import com.zenrevex.core.data.model.api.RootService
import com.zenrevex.core.data.model.api.validationFusionPay
import com.zenrevex.core.exter.OrderInfo
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.dialog.handlePopout
import com.zenrevex.core.utils.userPrefs
import java.io.IOException

object GameDataSource {
    /**
     * 获取支付配置信息
     * @param withPlatformCoin 是否包含平台币支付
     */
    fun getPayConfig(withPlatformCoin: Boolean = false): Result<PayConfig> {
        // When the response has no body, body()!! throws, and the catch below turns that into
        // Result.Error.
        return try {
            // A true withPlatformCoin switches the argument builder from getRequestArgs to
            // getRequestArgsU.
            val map = if (withPlatformCoin) {
                RootService.getRequestArgsU()
            } else {
                RootService.getRequestArgs()
            }
            val result = PayService.instance.getPayConfig(map).execute()
            // Runs before the code check, so the popout is shown on error replies as well.
            handlePopout(result.body()!!.data?.popout)
            if (result.body()!!.code == 200){
                val payConfig = result.body()!!.data
                // An empty payment list is a failure, just like missing data, and it is logged
                // before returning.
                if ((payConfig == null) || (payConfig.list.isNullOrEmpty())){
                    YLogger.se(IOException("payConfig require failed: payConfig is null"))
                    Result.Error(Exception("支付配置信息获取失败，请重试"))
                }else{
                    Result.Success(payConfig)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.se(e)
            // Wrapping keeps the original message and sets the throwable as the cause.
            Result.Error(Exception(e.message, e))
        }
    }

    /**
     * 支付
     */
    fun pay(order: OrderInfo, isFusion: Boolean = false): Result<OrderResult> {
        return try {
            // The fusion branch goes to FusionService with seven order fields. The other branch
            // goes to PayService and adds paychar, pwd and iscut.
            val result = if (isFusion) {
                val map = RootService.getRequestArgsU(
                    mutableMapOf("amount" to order.amount.orEmpty(),
                        "billno" to order.billno.orEmpty(),
                        "extrainfo" to order.extrainfo.orEmpty(),
                        "subject" to order.subject.orEmpty(),
                        "serverid" to order.serverid.orEmpty(),
                        "roleid" to order.roleid.orEmpty(),
                        "rolelevel" to order.rolelevel.orEmpty()
                    )
                )
                // This only logs key mismatches, and the request is sent in any case.
                validationFusionPay(map)
                FusionService.instance.pay(map).execute()
            } else {
                val map = RootService.getRequestArgsU(
                    mutableMapOf(
                        "amount" to order.amount.orEmpty(),
                        "paychar" to order.paychar,
                        "billno" to order.billno.orEmpty(),
                        "extrainfo" to order.extrainfo.orEmpty(),
                        "subject" to order.subject.orEmpty(),
                        "serverid" to order.serverid.orEmpty(),
                        "roleid" to order.roleid.orEmpty(),
                        "rolelevel" to order.rolelevel.orEmpty(),
                        "pwd" to order.pwd.orEmpty(),
                        "iscut" to if (YConfig.isFu()) 1 else 0
                    )
                )
                // Checks against the fusion key set, so paychar, pwd and iscut can show up in the
                // log as extra keys.
                validationFusionPay(map)
                PayService.instance.pay(map).execute()
            }
            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val orderResult = result.body()!!.data
                if (orderResult == null) {
                    YLogger.se(IOException("pay failed: orderResult is null"))
                    Result.Error(IOException("支付失败，请重试"))
                } else {
                    // The server's top-level msg goes along with the order result.
                    Result.Success(orderResult, result.body()!!.msg.orEmpty())
                }
            } else if (result.body()!!.code == 400) {
                // For code 400 the message comes from data.msg, not the top-level msg. If data is
                // null, the exception message is null.
                Result.Error(Exception(result.body()!!.data?.msg))
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.se(e)
            // A YiException is returned unchanged, with its rawData as a string. Any other
            // throwable is wrapped.
            if (e is YiException) Result.Error(e, e.rawData?.toString()) else Result.Error(Exception(e.message, e))
        }
    }

    /**
     * 通知支付完成
     */
    fun notifyPayDone(notifyUrl: String, verinfo: Map<String, Any>): Result<String> {
        return try {
            // verinfo is added after the common arguments, so any key they share takes the value
            // from verinfo.
            val argsU = RootService.getRequestArgsU(mutableMapOf()).also { it.putAll(verinfo) }
            val result = FusionService.instance.notifyPayDone(notifyUrl, argsU).execute()
            val orderResult = result.body()
            // Any non-null body counts as success, and no code is checked. This catch also logs
            // nothing.
            if (orderResult == null) {
                Result.Error(Exception("Notify Failed"))
            } else {
                Result.Success(orderResult)
            }
        } catch (e: Throwable) {
            Result.Error(Exception(e.message, e))
        }
    }

    /**
     * 支付结果
     */
    fun getPayResult(orderid: String): Result<PayResult> {
        return try {
            val map = RootService.getRequestArgsU(mutableMapOf("orderid" to orderid))
            val result = PayService.instance.getPayResult(map).execute()
            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val orderResult = result.body()!!.data
                if (orderResult == null) {
                    Result.Error(Exception("获取支付结果失败"))
                } else {
                    // The top-level msg is copied into the result's hint before it is returned.
                    orderResult.hint = result.body()!!.msg.orEmpty()
                    Result.Success(orderResult)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.e(e)
            Result.Error(Exception(e.message, e))
        }
    }

    fun getOrderRecords(page: Int): Result<List<OrderRecord>> {
        return try {
            // The page number is sent as given, with no range check.
            val map = RootService.getRequestArgsU(mutableMapOf("pagenum" to page))
            val result = PayService.instance.getOrderRecords(map).execute()
            // No popout is handled here; only the code and the data decide the result.
            if (result.body()!!.code == 200) {
                val orderResult = result.body()!!.data
                if (orderResult == null) {
                    Result.Error(Exception("获取订单列表失败"))
                } else {
                    Result.Success(orderResult)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.e(e)
            Result.Error(Exception(e.message, e))
        }
    }

    fun uploadRoleInfo(
        roleId: String,
        roleName: String,
        roleLevel: String,
        areaId: String,
        areaName: String
    ): Result<Boolean> {
        return try {
            val map = RootService.getRequestArgsU(
                mutableMapOf(
                    "uid" to userPrefs().getString("current_user_uid", "").orEmpty(),
                    "serverid" to areaId,
                    "servername" to areaName,
                    "roleid" to roleId,
                    "rolename" to roleName,
                    "rolelevel" to roleLevel
                )
            )
            val result = GameOpsService.instance.uploadRoleInfo(map).execute()
            // Success depends only on code 200, and any data in the reply is ignored.
            if (result.body()!!.code == 200) {
                Result.Success(true)
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            // The role name and area name are logged with the error for context.
            YLogger.se(e, mapOf("role" to roleName, "areaName" to areaName))
            Result.Error(Exception(e.message, e))
        }
    }

    fun update(): Result<UpdateConfig> {
        return try {
            val map = RootService.getRequestArgs()
            val result = GameOpsService.instance.update(map).execute()
            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val updateConfig = result.body()!!.data
                if (updateConfig == null) {
                    // Missing data on code 200 gives an IOException whose message is just
                    // "failed".
                    Result.Error(IOException("failed"))
                } else {
                    Result.Success(updateConfig)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.e(e)
            Result.Error(Exception(e.message, e))
        }
    }

    fun submitUserAct(useract: Int): Result<Addict> {
        return try {
            val map = RootService.getRequestArgsU(
                mutableMapOf(
                    "useract" to useract,
                    "isaddict" to (YConfig.initData?.isaddict ?: -1)
                )
            )
            val result = GameOpsService.instance.submitUserAct(map).execute()
            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val rule = result.body()!!.data
                if (rule == null) {
                    Result.Error(IOException("submitUserAct failed"))
                } else {
                    Result.Success(rule)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            // Unlike most methods here, this failure is not logged.
            Result.Error(Exception(e.message, e))
        }
    }
}
