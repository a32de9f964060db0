package com.wellarel.commons.license;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.AWTError;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Container of static methods used to collect system-related data to identify a computer.
 */
public class LicenseUtilities
{
	/**
	 * Returns the Windows hard drive serial number for the given drive.
	 * 
	 * @param drive
	 * 
	 * @return the drive serial number or null if it couldn't be located.
	 */
	public static String getWindowsHardDriveSerialNumber(String drive)
	{
		File script = null;
		BufferedReader in = null;
		Process pid = null;
		String results = "";

		try
		{
			script = File.createTempFile("realhowto", ".vbs");
			script.deleteOnExit();
			FileWriter fw = new FileWriter(script);
			String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n" + "Set colDrives = objFSO.Drives\n"
					+ "Set objDrive = colDrives.item(\"" + drive + "\")\n" + "Wscript.Echo objDrive.SerialNumber";
			fw.write(vbs);
			fw.close();
			pid = Runtime.getRuntime().exec("cscript //NoLogo " + script.getPath());
			in = new BufferedReader(new InputStreamReader(pid.getInputStream()));

			String line = null;
			while ((line = in.readLine()) != null)
				results += line;

			in.close();
		}
		catch (Exception e)
		{
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		finally
		{
			// The cleanup steps are each wrapped in their own try because in, pid or script may
			// still be null when creation failed early. This way every step is attempted.
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				pid.destroy();
			}
			catch (Exception e)
			{
			}

			try
			{
				script.delete();
			}
			catch (Exception e)
			{
			}
		}

		if (results.length() < 5 || results.toLowerCase().contains("cscript error") || results.toLowerCase().contains("access is denied"))
			return null;

		return results.trim();
	} /* method getWindowsHardDriveSerialNumber */

	/**
	 * Returns a drive ID that depends heavily upon the hard drive serial number.
	 * 
	 * @return a drive ID.
	 */
	public static String getWindowsHardDiskID()
	{
		String diskid = null;

		File script = null;
		BufferedReader is = null;
		Process p = null;

		try
		{
			{
				// Extract diskid.exe. When running from within a JAR, this
				// resource will be inside
				// the JAR file.
				script = File.createTempFile("diskid", ".exe");
				script.deleteOnExit();
				InputStream exeStream = LicenseUtilities.class.getResourceAsStream("diskid32.bin");
				OutputStream tmpOut = new FileOutputStream(script);
				byte[] buffer = new byte[1024];
				int len;
				// Copies until read returns 0 or less. A missing resource gives a null stream,
				// which ends up in the catch.
				while ((len = exeStream.read(buffer)) > 0)
					tmpOut.write(buffer, 0, len);
				exeStream.close();
				tmpOut.close();

				// Begin executing diskid.exe.
				p = Runtime.getRuntime().exec(script.getAbsolutePath());

				is = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}

			String s;
			String fft;

			while ((s = is.readLine()) != null)
			{
				s = s.trim();
				if (s.startsWith("Drive Serial Number") || s.startsWith("Hard Drive Serial Number"))
				{
					fft = s.substring(s.indexOf(':') + 1).trim();
					if (fft.length() > 5)
					{
						if (fft.charAt(0) == '[')
							fft = fft.substring(1).trim();
						// The length is checked again because removing the leading '[' may have
						// shortened the value to 5 characters or fewer.
						if (fft.length() > 5 && fft.charAt(fft.length() - 1) == ']')
							fft = fft.substring(0, fft.length() - 1).trim();
						if (fft.length() > 5)
						{
							diskid = fft;
							break;
						}

					}
				}
			}
		}
		catch (Exception e1)
		{
			new UnhandledExceptionHandler().uncaughtException(e1);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				p.destroy();
			}
			catch (Exception e)
			{
			}

			try
			{
				script.delete();
			}
			catch (Exception e)
			{
			}
		}

		return diskid;
	} /* method getWindowsHardDiskID */

	/**
	 * Returns the motherboard's serial number on the Windows platform.
	 * 
	 * @return the motherboard's serial number.
	 */
	public static String getWindowsMotherboardSerialNumber()
	{
		// Echoes only the first Win32_BaseBoard serial number, so a machine with several boards
		// still yields one value.
		String ddd = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n" + "Set colItems = objWMIService.ExecQuery _ \n"
				+ "   (\"Select * from Win32_BaseBoard\") \n" + "For Each objItem in colItems \n" + "    Wscript.Echo objItem.SerialNumber \n"
				+ "    exit for  ' do the first cpu only! \n" + "Next \n";

		File script = null;
		BufferedReader in = null;
		Process pid = null;
		String results = "";

		try
		{
			script = File.createTempFile("realhowto", ".vbs");
			script.deleteOnExit();
			FileWriter fw = new FileWriter(script);
			fw.write(ddd);
			fw.close();
			pid = Runtime.getRuntime().exec("cscript //NoLogo " + script.getPath());
			in = new BufferedReader(new InputStreamReader(pid.getInputStream()));
			String line = null;

			while ((line = in.readLine()) != null)
				results += line;
		}
		catch (Exception e)
		{
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				pid.destroy();
			}
			catch (Exception e)
			{
			}

			try
			{
				script.delete();
			}
			catch (Exception e)
			{
			}
		}

		if (results.length() < 5 || results.toLowerCase().contains("cscript error") || results.toLowerCase().contains("access is denied"))
			return null;

		return results.trim();
	} /* method getWindowsMotherboardSerialNumber */

	/**
	 * Returns the computer's name on the Windows platform.
	 * 
	 * @return the computer's name.
	 */
	public static String getWindowsComputerName()
	{
		BufferedReader br = null;

		try
		{
			Process p = Runtime.getRuntime().exec("net user");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;

			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				// Takes the text after the last "\\" on the first line where that marker appears
				// after column 0. Example: "User accounts for \\HOST" gives "HOST". Returns an
				// empty string, not null, when nothing matches or the command fails.
				if (line.lastIndexOf("\\\\") > 0)
				{
					String cname = line.substring(line.lastIndexOf("\\\\") + 2);
					return cname;
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		return "";
	} /* method getWindowsComputerName */

	/**
	 * Returns the computer's name on the Mac OS X platform.
	 * 
	 * @return the computer's name.
	 */
	public static String getMacOSXComputerName()
	{
		String name = null;
		BufferedReader br = null;

		try
		{
			Process p = Runtime.getRuntime().exec("system_profiler SPSoftwareDataType");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;

			while ((line = br.readLine()) != null)
			{
				// Lines without a colon are skipped. The key must equal "Computer Name" exactly
				// once it has been trimmed.
				int i = line.indexOf(':');
				if (i < 0)
					continue;
				String key = line.substring(0, i).trim();
				String value = line.substring(i + 1).trim();
				if (key.equals("Computer Name"))
				{
					name = value;
					break;
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		if (name == null)
			return "";
		else
			return name;
	} /* method getMacOSXComputerName */

	/**
	 * Returns the OS X hard drive serial number.
	 * 
	 * @return the drive serial number or an empty string if it couldn't be located.
	 */
	public static String getMacOSXHardDriveSerialNumber()
	{
		String name = null;
		BufferedReader br = null;

		try
		{
			// Queries several storage bus types in one call and returns the first "Serial Number"
			// value found, whichever bus it comes from.
			Process p = Runtime.getRuntime().exec("system_profiler SPParallelATADataType SPSerialATADataType SPParallelSCSIDataType SPSASDataType");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;

			while ((line = br.readLine()) != null)
			{
				int i = line.indexOf(':');
				if (i < 0)
					continue;
				String key = line.substring(0, i).trim();
				String value = line.substring(i + 1).trim();
				if (key.equals("Serial Number"))
				{
					name = value;
					break;
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		if (name == null)
			return "";
		else
			return name;
	} /* method getMacOSXHardDriveSerialNumber */

	/**
	 * Returns the screen's resolution x dimension.
	 * 
	 * @return the screen's resolution x dimension (-1 if not available.
	 */
	public static int getScreenResolutionX()
	{
		// -1 is returned when no display is available and AWT throws AWTError. A HeadlessException
		// is not caught here.
		int x = -1;

		try
		{
			x = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		}
		catch (AWTError ae)
		{
		}

		return x;
	} /* method getScreenResolutionX */

	/**
	 * Returns the screen's resolution y dimension.
	 * 
	 * @return the screen's resolution y dimension (-1 if not available).
	 */
	public static int getScreenResolutionY()
	{
		int y = -1;

		try
		{
			y = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		}
		catch (AWTError ae)
		{
		}

		return y;
	} /* method getScreenResolutionY */

	/**
	 * Returns the screen's dpi.
	 * 
	 * @return the screen's dpi (-1 if not available.
	 */
	public static int getScreenDpi()
	{
		int dpi = -1;

		try
		{
			dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		}
		catch (AWTError ae)
		{
		}

		return dpi;
	} /* method getScreenDpi */

	/**
	 * Returns the name of the operating system.
	 * 
	 * @return the name of the operating system.
	 */
	public static String getOSName()
	{
		return System.getProperty("os.name");
	} /* method getOSName */

	/**
	 * Returns the version of the operating system.
	 * 
	 * @return the version of the operating system.
	 */
	public static String getOSVersion()
	{
		return System.getProperty("os.version");
	} /* method getOSVersion */

}
