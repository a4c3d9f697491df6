/*
 * Shows the offline screen and lets the user retry. onCreateView inflates the layout and keeps its
 * root, and onStart, which runs later, finds the title and retry views in that root. A click on
 * retry asks the hosting Principal activity to check the connection and, if it is up, to switch to
 * the groups screen.
 */
package com.raltenor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ErroNet extends Fragment implements View.OnClickListener
{
	private View rootView;
	private TextView tentar,titulo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
         // Inflate the layout for this fragment
         rootView = inflater.inflate(R.layout.fragment_semnet, container, false);
         return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Recupera os objetos criados no fragmento
		titulo = (TextView) rootView.findViewById(R.id.txtTitulo);
		titulo.setTypeface(Principal.fontBlack);
		
		tentar = (TextView) rootView.findViewById(R.id.txtTentar);
		// Only the retry view gets this listener, so onClick doesn't need to check which view was
		// clicked.
		tentar.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{		
		// volta aos grupos se a conexao estiver disponivel
		if(((Principal)getActivity()).verificaConexao())
			((Principal)getActivity()).fragmento_grupos();
		
	}
}
