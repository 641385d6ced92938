/*
 * Checks that IPCameraFactory maps each make and model it lists back to the matching profile
 * class, both directly and after a camera's JSON is rebuilt into a profile. The loop test walks
 * getMakes and getModelsForMake, reads each profile's static getSupportedDevices by reflection,
 * then saves a default Foscam891x carrying that make and model and checks the rebuilt profile's
 * class and model.
 */
package com.ixlavex.cameraprofiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.utils.IPCamera;

import java.util.List;

import org.junit.Test;

public class IPCameraFactoryTest
{
	@Test
	public void rebuiltDeviceFindsItsProfile()
	{
		// The listed 9821W carries features; the rebuilt one has only make and model.
		assertTrue(IPCameraFactory.profileForMakeModel("Foscam", "9821W") instanceof Foscam9821);
	}

	@Test
	public void everyListedModelIsCreatedSavedAndLoadedAsItsProfile() throws Exception
	{
		for (String make : IPCameraFactory.getMakes())
		{
			List<String> models = IPCameraFactory.getModelsForMake(make);
			assertFalse(make + " has no models", models.isEmpty());

			for (String model : models)
			{
				String name = make + "/" + model;
				IPCamera profile = IPCameraFactory.profileForMakeModel(make, model);
				@SuppressWarnings("unchecked")
				List<CameraDevice> listed = (List<CameraDevice>) profile.getClass().getMethod("getSupportedDevices").invoke(null);
				assertTrue(name, listed.contains(new CameraDevice(make, model)));

				// As EditCam saves: the edited camera's JSON becomes the stored profile.
				IPCamera edited = new Foscam891x();
				edited.setMake(make);
				edited.setModel(model);
				edited.setIp("192.0.2.1");
				IPCamera saved = IPCameraFactory.profileForIPCamera(edited.getJSON());
				assertEquals(name, profile.getClass(), saved.getClass());
				assertEquals(name, model, saved.getModel());
			}
		}
	}
}
