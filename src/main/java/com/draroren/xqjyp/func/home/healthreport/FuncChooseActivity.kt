/*
 * Shows a health-report menu with two buttons. Each opens FuncDisplayActivity with a "func_type"
 * extra and a matching title. A header button opens a health-tips web page in BaseWebViewActivity
 * through the "url" and "title" extras. The toolbar title comes from the launching intent's
 * "title" extra.
 */
package com.draroren.xqjyp.func.home.healthreport

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.draroren.xqjyp.activity.BaseWebViewActivity

class FuncChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_func_choose)

        setToolbarTitle(intent.getStringExtra("title"))
        showBackButton("")
        setRightButton(R.drawable.btn_header_health_tip, View.OnClickListener {
            var intent = Intent(this, BaseWebViewActivity::class.java)
            intent.putExtra("url", "http://health-portal.example/pmobile.php?s=/Health/refer")
            intent.putExtra("title", "健康小提示")
            startActivity(intent)
        })

        findViewById<Button>(R.id.mBtnTemp).setOnClickListener {
            var intent = Intent(this, FuncDisplayActivity::class.java)
            // Type 0 makes FuncDisplayActivity show temperature records with a year-month picker.
            intent.putExtra("func_type", 0)
            intent.putExtra("title", "体温")
            startActivity(intent)
        }

        findViewById<Button>(R.id.mBtnHaW).setOnClickListener {
            var intent = Intent(this, FuncDisplayActivity::class.java)
            // Type 1 selects height and weight records with a year-only picker.
            intent.putExtra("func_type", 1)
            intent.putExtra("title", "身高体重")
            startActivity(intent)
        }
    }
}
