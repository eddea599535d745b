package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void primeiraExecucaoAbreConfiguracao() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorrivex.apps");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Class<? extends TraceGPActivity> classe = Class.forName(info.activityInfo.name).asSubclass(TraceGPActivity.class);
		TraceGPActivity activity = Robolectric.buildActivity(classe, launcher).setup().get();
		assertNotNull(activity.findViewById(R.id.txtipConfig));
		assertEquals("CONFIGURACOES", activity.getUltimaTela());
	}
}
