/*
 * Shows the initial screen. onCreateView inflates the layout and keeps its root view, and onStart,
 * which runs after it, finds the button image in that root.
 */
package com.zalnevan;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltenor.R;

public class Inicial extends Fragment implements View.OnClickListener
{
	private View rootView;
		
	private ImageView botao;
			
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   	{
	        // Inflate the layout for this fragment
	        rootView = inflater.inflate(R.layout.fragment_inicial, container, false);
	        return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Recupera os objetos criados no fragmento
		
		botao = (ImageView) rootView.findViewById(R.id.i_botao);
	}

	@Override
	public void onClick(View v)
	{
		// botao is only assigned in onStart, so this comparison relies on onStart having run
		// before any click arrives.
		if(v.getId()==botao.getId())
		{
		}
	}
}
