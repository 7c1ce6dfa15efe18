/*
 * Checks both fields, then signs in with Firebase. A successful sign-in opens LoadInitialActivity
 * and closes this screen; a failed one shows the error message in a toast.
 */
package com.calrovo.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrovo.client.LoadInitialActivity;
import com.calrovo.client.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Email and password sign-in; on success the loader takes over.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // Only the email is trimmed; spaces in the password are kept as typed.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // An empty field gets an error set on it and stops the sign-in before any network call;
        // the email is checked first.
        if (emailText.isEmpty()) {
            email.setError("Enter your email");
            return;
        }
        if (passwordText.isEmpty()) {
            password.setError("Enter your password");
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emailText, passwordText)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        startActivity(new Intent(this, LoadInitialActivity.class));
                        // Finishing keeps Back from returning to the sign-in screen.
                        finish();
                    } else {
                        Toast.makeText(this, "Sign in failed: " + task.getException().getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}
