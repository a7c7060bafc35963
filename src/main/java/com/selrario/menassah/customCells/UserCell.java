/*
 * Profile header that shows a User's name, email and picture from the profile_header layout,
 * rebinding only when a different User instance is given.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrario.menassah.R;
import com.selrario.menassah.customviews.AsyncImageView;

import java.net.URI;

import raldebex.DataTypes.User;

public class UserCell extends ViewController {

    protected TextView _txtName;
    protected TextView _txtEmail;
    protected AsyncImageView _img;
    private User _user;

    public UserCell(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.profile_header, null);

        _txtName = (TextView) myView.findViewById(R.id.txtName_profileHeader);
        _txtEmail = (TextView) myView.findViewById(R.id.txtEmail_profileHeader);
        _img = (AsyncImageView) myView.findViewById(R.id.img_profileHeader);

        _view = myView;

    }

    public User getUser() {
        return _user;
    }

    public void setUser(User user) {
        // A null user is stored but clears nothing, so the previous text stays. A picture path
        // that makes the URI throw is ignored. The Farsi conversion runs on every call.
        if (_user != user) {
            _user = user;
            if (user != null) {
                _txtName.setText(user.Name);
                _txtEmail.setText(user.Email);
                try {
                    _img.setImageURL(new URI(_user.Pic_Path));
                } catch (Exception e) {
                }
            }
        }

        Farsi.convertViewtoArabic(_view);
    }

}
