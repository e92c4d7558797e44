package nl.selvoto.travelguide.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import nl.selvoto.travelguide.R;

/**
 * Opens the user's mail app with a pre-filled support message through an ACTION_SENDTO intent.
 */
public class SupportEmail {

    /**
     * The setters only store values and nothing is read until build(Context). They may be called
     * in any order before it, and changes made after build() do not reach the intent.
     */
    public static class Builder {
        public Context context;
        public Intent intent;

        public String recipient;
        public String subjectText;
        public String firstNameText;
        public String nameInsertsText;
        public String surnameText;
        public String emailText;
        public String messageText;
        public String userTokenText;
        public String configVersionName;
        public boolean isMale;

        /**
         * Set the e-mail addresses that should be in the TO field of the e-mail.
         * @param recipient The e-mail address
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder to(String recipient) {
            this.recipient = recipient;

            return this;
        }

        public Builder userToken(String userTokenText){
            this.userTokenText = userTokenText;

            return this;
        }

        public Builder buildConfigVersionName(String configVersionName){
            this.configVersionName = configVersionName;

            return this;
        }

        /**
         * Set the e-mail subject.
         * @param subjectText The e-mail's subject.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder subject(String subjectText) {
            this.subjectText = subjectText;

            return this;
        }

        /**
         * Specify the sex of the sender.
         * @param male Whether the sender is male. If false, the sex will be
         *             considered to be "woman".
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder sex(boolean male) {
            this.isMale = male;

            return this;
        }

        /**
         * Set the first name of the sender.
         * @param firstName The first name of the sender.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder firstName(String firstName) {
            this.firstNameText = firstName;

            return this;
        }

        /**
         * Set the last name of the sender.
         * @param surname The last name of the sender.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder surname(String surname) {
            this.surnameText = surname;

            return this;
        }

        /**
         * Set the e-mail address of the sender.
         * @param email The e-mail of the sender.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder email(String email) {
            this.emailText = email;

            return this;
        }

        /**
         * Set the sender's message.
         * @param message The message the sender wrote.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder message(String message) {
            this.messageText = message;

            return this;
        }

        /**
         * Set the name inserts such as 'van' or 'de'.
         * @param nameInserts The name inserts.
         * @return Returns the Builder instance in order to support method chaining.
         */
        public Builder nameInserts(String nameInserts) {
            this.nameInsertsText = nameInserts;

            return this;
        }

        /**
         * Build the e-mail.
         */
        public Builder build(Context context) {
            // Keeps the context for send(). The body comes from one string resource whose
            // arguments are passed in this fixed order: sex word, first name, name inserts,
            // surname, e-mail, message, OS release, device model, config version, user token.
            this.context = context;
            // The recipient is baked into the mailto URI here, so to() must be called before
            // build().
            intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", recipient, null));

            // Without a subject no subject extra is added.
            if(subjectText != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            }

            String version = Build.VERSION.RELEASE;
            String model = Build.MANUFACTURER + " " + Build.MODEL;

            // The sex word is the lower-cased label of the matching radio option, woman whenever
            // isMale is false.
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                    R.string.default_email_text, isMale ? context.getResources().getString(
                            R.string.radio_man).toLowerCase() : context.getResources().getString(
                            R.string.radio_woman ).toLowerCase(),
                    firstNameText, nameInsertsText, surnameText, emailText, messageText, version,
                    model, configVersionName, userTokenText));

            return this;
        }

        /**
         * Sends the e-mail.
         * @throws RuntimeException if build() was not called.
         */
        public void send() {
            // Fails fast when build() was never called, because there is no intent or context to
            // start it with.
            if(intent != null) {
                context.startActivity(intent);
            } else {
                throw new RuntimeException("Call build() before sending the SupportEmail.");
            }
        }
    }
}
