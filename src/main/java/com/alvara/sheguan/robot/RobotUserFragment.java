/*
 * Shows the robot user page, whose bottom "change user" row opens LoginActivity.
 */
package com.alvara.sheguan.robot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvara.sg.R;
import com.alvara.sheguan.user.LoginActivity;

public class RobotUserFragment extends Fragment{

    private LinearLayout robot_bottom_change_user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_robot_user,container,false);
        //底部切换用户，跳转至登录界面
        robot_bottom_change_user = (LinearLayout) view.findViewById(R.id.robot_bottom_change_user);
        robot_bottom_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                // activities above it are closed and it comes to the front instead of being
                // stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        return view;
    }


}
