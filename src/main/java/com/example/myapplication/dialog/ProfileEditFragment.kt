/*
 * Lets the user view and edit their profile, change their password and log out, all through server
 * requests. onAttach stores the context before onCreateView inflates the layout, fills the gender
 * spinner and starts loadProfile, then wires the buttons to saveProfile, savePassword, logout and
 * the date picker. Each of the four requests shows the top progress bar, and its finish listener
 * hides it again. The three JSON handlers pass the response to AdManager.helper and update the
 * screen only inside a dismiss callback registered just before that call. The private
 * SharedPreferences file "shrd" holds the login and password: the save methods write them and
 * logout clears the whole file.
 */
package com.example.myapplication.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.example.myapplication.ActivityMain
import com.example.myapplication.ActivityShowFragment
import com.example.myapplication.AdManager
import com.example.myapplication.BalanceLoader
import com.example.myapplication.KeyboardUtils
import com.example.myapplication.Settings
import com.many.hennery.R

import app.html.ErrorCallback
import app.html.FinishListener
import app.html.HttpRequest
import app.html.JsonResponseCallback
import app.html.LoginRequest

import java.util.Calendar

import kotlin.system.exitProcess

import org.json.JSONObject

class ProfileEditFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Assigned in onAttach, which runs before onCreateView, so setupGenderSpinner and the request
     * helpers can use it; reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_profile_edit, container, false)
        // The adapter is attached before the profile request starts, so the later setSelection
        // with the server's sex value has entries to select.
        setupGenderSpinner()
        loadProfile()

        (rootView.findViewById<View>(R.id.snack_view)).setOnTouchListener { _: View?, _: MotionEvent? ->
            KeyboardUtils.hideKeyboardFragment(this@ProfileEditFragment)
            // Returning false leaves the touch unconsumed, so it still reaches other handling
            // after the keyboard is hidden.
            false
        }

        (rootView.findViewById<View>(R.id.btn_profile_edit)).setOnClickListener { s: View -> saveProfile(s) }

        /** ------------------ Profile exit ------------------ **/
        (rootView.findViewById<View>(R.id.btn_profile_exit)).setOnClickListener { s: View -> logout(s) }

        (rootView.findViewById<View>(R.id.btn_password_save)).setOnClickListener { s: View -> savePassword(s) }
        (rootView.findViewById<View>(R.id.input_birthdate)).setOnClickListener { s: View -> showDatePicker(s) }
        return rootView
    }

    /**
     * The old-password field's visibility tells whether a password exists. loadProfile hides the
     * field when the server sets hide_old_password, and a successful savePassword shows it again.
     */
    private fun logout(saveButton: View) {
        // Without a password the account could not be entered again after logging out
        if ((rootView.findViewById<View>(R.id.input_password_old)).visibility != View.VISIBLE) {
            BalanceLoader.showSnackbar(
                    rootView.findViewById(R.id.snack_view),
                    "Рекомендуем поставить пароль и запомнить свой логин. Чтобы не потерять доступ к аккаунту.",
                    true
            )
            return
        }

        // The finish steps end with exitProcess(0), so nothing runs after them. Both activities
        // are finished first, and the progress bar and button reset only matter until the process
        // ends.
        val finishListener: FinishListener = object : FinishListener {
            override fun onFinish() {
                (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.GONE
                saveButton.isEnabled = true
                ActivityShowFragment.currentInstance()?.finish()
                ActivityMain.getInstance().finish()
                exitProcess(0)
            }
        }

        (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.VISIBLE
        saveButton.isEnabled = false

        // Clears every key in "shrd", including the login and password written by saveProfile and
        // savePassword, before the logout request is sent.
        val showActivity = ActivityShowFragment.currentInstance()
        if (showActivity != null) {
            val shrd = showActivity.getSharedPreferences("shrd", Activity.MODE_PRIVATE)
            if (shrd != null) {
                val editor: SharedPreferences.Editor? = shrd.edit()
                val dummy = editor?.clear()
                dummy?.apply()
            }
        }

        // Only a finish listener is passed here; the response and error callbacks are null.
        HttpRequest(context, "https://app-server.example/s15", null, null, finishListener)
    }

    private fun loadProfile() {
        (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.VISIBLE

        // The profile JSON is handed to AdManager.helper, and the form is filled only when the
        // dismiss callback registered here is invoked.
        val onResponse = JsonResponseCallback { response: JSONObject ->

            AdManager.helper.setDismissCallback {
                // Unregisters itself first, so this block is not kept for a later dismissal.
                AdManager.helper.setDismissCallback(null)

                // getJSONObject, getBoolean and getString throw JSONException when the key is
                // missing. Only email, birthdate and sex are guarded with isNull, which is true
                // for both a missing key and a JSON null.
                val userinfo = response.getJSONObject("userinfo")
                if (!userinfo.getBoolean("can_change_login")) {
                    (rootView.findViewById<View>(R.id.input_login)).isEnabled = false
                }

                if (userinfo.getBoolean("hide_old_password")) {
                    (rootView.findViewById<View>(R.id.input_password_old)).visibility = View.GONE
                }

                val txtInfo = (rootView.findViewById<View>(R.id.txt_info)) as TextView
                txtInfo.text = userinfo.getString("info")
                (rootView.findViewById<View>(R.id.input_login) as EditText).setText(userinfo.getString("username"))
                (rootView.findViewById<View>(R.id.input_fio) as EditText).setText(userinfo.getString("surname"))
                (rootView.findViewById<View>(R.id.input_imya) as EditText).setText(userinfo.getString("name"))
                (rootView.findViewById<View>(R.id.input_phone_number) as EditText).setText(userinfo.getString("phone_number"))

                if (!userinfo.isNull("email")) {
                    (rootView.findViewById<View>(R.id.input_email) as EditText).setText(userinfo.getString("email"))
                }
                if (!userinfo.isNull("birthdate")) {
                    (rootView.findViewById<View>(R.id.input_birthdate) as EditText).setText(userinfo.getString("birthdate"))
                }
                if (!userinfo.isNull("sex")) {
                    (rootView.findViewById<View>(R.id.input_sex) as Spinner).setSelection(userinfo.getInt("sex"))
                }
            }

            AdManager.helper.handleResponse(response, activity)
        }

        val onError = ErrorCallback { error: String ->
            BalanceLoader.showSnackbar(rootView.findViewById(R.id.snack_view), error, true)
        }

        val onFinish = FinishListener { (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.GONE }

        HttpRequest(context, "https://app-server.example/s12", onResponse, onError, onFinish)
    }

    private fun setupGenderSpinner() {
        // Array order fixes the numeric sex value. saveProfile sends selectedItemPosition and
        // loadProfile selects by the received integer, so reordering these entries changes what
        // stored values mean.
        val categories = arrayOf("Не указано", "Мужской", "Женский")
        val dataAdapter =
                ArrayAdapter(context, android.R.layout.simple_spinner_item, categories)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        (rootView.findViewById<View>(R.id.input_sex) as Spinner).adapter = dataAdapter
    }


    private fun savePassword(saveButton: View) {
        KeyboardUtils.hideKeyboardFragment(this)

        // validatePasswords only checks that the two new-password fields are non-empty. It does
        // not compare them or look at the old field; all three values are sent as "old", "new" and
        // "repeat".
        if (!validatePasswords()) {
            BalanceLoader.showSnackbar(
                    rootView.findViewById(R.id.snack_view),
                    getString(R.string.app_fill_fields),
                    true
            )
            return
        }

        (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.VISIBLE
        // Stays disabled until onFinish runs, which prevents a second submission while the request
        // is pending.
        saveButton.isEnabled = false

        val formFields = HashMap<String, String>()
        formFields["old"] = (rootView.findViewById<View>(R.id.input_password_old) as EditText).text.toString()
        formFields["new"] = (rootView.findViewById<View>(R.id.input_password_new) as EditText).text.toString()
        formFields["repeat"] = (rootView.findViewById<View>(R.id.input_password_new_retype) as EditText).text.toString()

        val onResponse = JsonResponseCallback { response: JSONObject ->

            AdManager.helper.setDismissCallback {
                AdManager.helper.setDismissCallback(null)

                // After a successful change the old-password field is shown. This also lets logout
                // proceed, since logout checks that field's visibility.
                BalanceLoader.showSnackbar(rootView.findViewById(R.id.snack_view), response.getString("message"), true)
                (rootView.findViewById<View>(R.id.input_password_old)).visibility = View.VISIBLE

                val showActivity = ActivityShowFragment.currentInstance()
                if (showActivity != null) {
                    val shrd = showActivity.getSharedPreferences("shrd", Activity.MODE_PRIVATE)
                    if (shrd != null) {
                        val editor: SharedPreferences.Editor? = shrd.edit()
                        // Stores the text the new-password field holds when the callback runs, not
                        // a copy taken when the request was sent.
                        val dummy = editor?.putString("password", (rootView.findViewById<View>(R.id.input_password_new) as EditText).text.toString())
                        dummy?.apply()
                    }
                }

            }

            AdManager.helper.handleResponse(response, activity)
        }

        val onError = ErrorCallback { error: String ->
            BalanceLoader.showSnackbar(rootView.findViewById(R.id.snack_view), error, true)
        }

        val onFinish = FinishListener {
            (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.GONE
            saveButton.isEnabled = true
        }

        LoginRequest(context, "https://app-server.example/s16", onResponse, onError, onFinish, formFields)
    }

    private fun saveProfile(saveButton: View) {
        KeyboardUtils.hideKeyboardFragment(this)

        (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.VISIBLE
        saveButton.isEnabled = false

        val spinner = (rootView.findViewById<View>(R.id.input_sex) as Spinner)

        // Sex is sent as the spinner index in string form; selecting the third entry, female,
        // sends "2". No fields are validated on the client.
        val formFields = hashMapOf(
                "sex" to spinner.selectedItemPosition.toString(),
                "login" to (rootView.findViewById<View>(R.id.input_login) as EditText).text.toString(),
                "name" to (rootView.findViewById<View>(R.id.input_imya) as EditText).text.toString(),
                "surname" to (rootView.findViewById<View>(R.id.input_fio) as EditText).text.toString(),
                "email" to (rootView.findViewById<View>(R.id.input_email) as EditText).text.toString(),
                "birthdate" to (rootView.findViewById<View>(R.id.input_birthdate) as EditText).text.toString(),
                "phone_number" to (rootView.findViewById<View>(R.id.input_phone_number) as EditText).text.toString()
        )

        val onResponse = JsonResponseCallback { response: JSONObject ->


            AdManager.helper.setDismissCallback {
                AdManager.helper.setDismissCallback(null)

                // fullname is the surname field (input_fio) followed by a space and the name field
                // (input_imya), matching how loadProfile fills them from "surname" and "name".
                Settings.getSettings().put(
                        "fullname",
                        (rootView.findViewById<View>(R.id.input_fio) as EditText).text.toString() + " " + (rootView.findViewById<View>(
                                R.id.input_imya
                        ) as EditText).text.toString()
                )

                // Remains null when no ActivityShowFragment instance exists. A missing "login" key
                // reads as "", so any non-empty login field then counts as a change.
                var login: String? = null
                val showActivity = ActivityShowFragment.currentInstance()
                if (showActivity != null) {
                    val shrd = showActivity.getSharedPreferences("shrd", Activity.MODE_PRIVATE)
                    if (shrd != null) login = shrd.getString("login", "")
                }

                // Compares against the field's text at callback time and writes it only when it
                // differs from the stored login.
                if (login != (rootView.findViewById<View>(R.id.input_login) as EditText).text.toString()) {
                    val currentActivity = ActivityShowFragment.currentInstance()
                    if (currentActivity != null) {
                        val shrd = currentActivity.getSharedPreferences("shrd", Activity.MODE_PRIVATE)
                        if (shrd != null) {
                            val editor: SharedPreferences.Editor? = shrd.edit()
                            val dummy = editor?.putString("login", (rootView.findViewById<View>(R.id.input_login) as EditText).text.toString())
                            dummy?.apply()
                        }
                    }
                }

                BalanceLoader.showSnackbar(rootView.findViewById(R.id.snack_view), response.getString("message"), true)
            }

            AdManager.helper.handleResponse(response, activity)
        }

        val onError = ErrorCallback { error: String ->
            BalanceLoader.showSnackbar(rootView.findViewById(R.id.snack_view), error, true)
        }

        val onFinish = FinishListener {
            (rootView.findViewById<View>(R.id.top_progressbar)).visibility = View.GONE
            saveButton.isEnabled = true
        }

        LoginRequest(context, "https://app-server.example/s30", onResponse, onError, onFinish, formFields)
    }

    private fun showDatePicker(edit: View) {
        // The picker opens at today's date, whatever the birthdate field already contains.
        val c = Calendar.getInstance()!!
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        val mMonth = c.get(Calendar.MONTH)
        val mYear = c.get(Calendar.YEAR)

        val updateListener = DateSetListener(edit)
        DatePickerDialog(context, updateListener, mYear, mMonth, mDay).show()
    }

    // Writes the picked date as dd.MM.yyyy into the clicked field
    private class DateSetListener(private val edit: View) : DatePickerDialog.OnDateSetListener {
        /**
         * month is zero-based, so month + 1 is written, padded to two digits when month < 9.
         * Example: day 5, month 8, year 1990 gives "05.09.1990"; month 9 gives "10".
         */
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
            var dd = day.toString()
            if (day < 10) dd = "0$dd"

            var mm = month.toString()
            if (month < 9) mm = "0${month + 1}" else mm = "${month + 1}"

            val yy: String = year.toString()
            val date: String = dd + "." + mm + "." + yy
            (edit as EditText)
            edit.setText(date)
            // Clears any error mark previously set on the field.
            edit.error = null
        }
    }


    /**
     * Both fields are always checked, even after the first fails, so each empty field gets its own
     * error mark and any corrected field has its mark cleared.
     */
    private fun validatePasswords(): Boolean {
        var valid = true

        val password = (rootView.findViewById<View>(R.id.input_password_new) as EditText)
        val passwordrepeat = (rootView.findViewById<View>(R.id.input_password_new_retype) as EditText)

        if (password.text.toString().isEmpty()) {
            password.error = getString(R.string.app_enter_valid_password)
            valid = false
        } else {
            password.error = null
        }

        if (passwordrepeat.text.toString().isEmpty()) {
            passwordrepeat.error = getString(R.string.app_enter_valid_password)
            valid = false
        } else {
            passwordrepeat.error = null
        }

        return valid
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the attaching context for the inflation-time setup and the requests made after the
        // view is created.
        this.context = context
    }

}
