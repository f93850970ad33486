/*
 * Runs a command on a JSch exec channel and collects its output by polling the channel's input
 * stream. The two-argument execCommand closes the output stream at once and waits for the
 * end-marker line. The five-argument one keeps the stream open to answer a host-key yes/no prompt
 * and a password prompt, then waits for topas output to settle. Both read loops give up after a
 * fixed number of idle polls and return what they have so far. Both throw RtmonException when a
 * line mentions "timed out", and both disconnect the channel in finally.
 */
package com.ibm.datatools.rtmon.ssh;

import com.ibm.datatools.rtmon.engine.IRtmonLog;
import com.ibm.datatools.rtmon.engine.RtmonException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSHExecuter 
{
	private IRtmonLog 							_log;
	private static final String 				_class = "SSHExecuter::";
	
	public SSHExecuter(IRtmonLog log){
		_log = log;
	}
	
	/**
	 * The channel must be a ChannelExec, because it is cast to set the command.
	 */
	public String execCommand(Channel channel, String command) throws RtmonException{
		String _method = "execCommand: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		String result 	= null;
		try 
		{
			OutputStream ops = channel.getOutputStream();
			PrintStream ps = new PrintStream(ops, true);

			InputStream input = channel.getInputStream();	
			((ChannelExec)channel).setCommand(command);
			if (!channel.isConnected())
				channel.connect();
			// Closing the PrintStream also closes the channel's output stream, signalling end of
			// input, since this command needs none.
			ps.close();
			
			result = getResult(input);
		} 
		catch (IOException ex) 
		{
			_log.logError(_class + _method+" IO Error: "+command);
			throw new RtmonException(ex.getMessage(), ex.getCause());
		} 
		catch (Exception ex) 
		{
			_log.logError(_class + _method+" Command-Running Error: "+command);
			throw new RtmonException(ex.getMessage(), ex.getCause());
		} 
		finally 
		{// Disconnecting and releasing resources	 
			// Disconnect errors are swallowed so they cannot replace the result or the exception
			// already under way.
			if (channel != null) 
			{
				try 
				{
					channel.disconnect();
				} 
				catch (Exception e) 
				{ 
				}
			}
		}
		return result;
	}
	
	/**
	 * When sameHost is true, the prompt answering is turned off and only topas output completion
	 * is awaited.
	 */
	public String execCommand(Channel channel, String command, String userName, String passWord, boolean sameHost) throws RtmonException{
		String _method = "execCommand: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		String result 	= null;
		try 
		{
			OutputStream ops = channel.getOutputStream();
			PrintStream ps = new PrintStream(ops, true);

			InputStream input = channel.getInputStream();	
			((ChannelExec)channel).setCommand(command);
			if (!channel.isConnected()) {
				channel.connect();
			}
			
			// The PrintStream stays open while reading, so getResultEx can type answers to
			// prompts.
			result = getResultEx(input, userName, passWord, ps, sameHost);
			
			ps.close();
			ops.close();
			input.close();
		} 
		catch (IOException ex) 
		{
			_log.logError(_class + _method+" IO Error: "+command);
			throw new RtmonException(ex.getMessage(), ex.getCause());
		} 
		catch (Exception ex) 
		{
			_log.logError(_class + _method+" Command-Running Error: "+command);
			throw new RtmonException(ex.getMessage(), ex.getCause());
		} 
		finally 
		{// Disconnecting and releasing resources	 
			if (channel != null) 
			{
				try 
				{
					channel.disconnect();
					channel = null;
				} 
				catch (Exception e) 
				{ 
				}
			}
		}
		return result;
	}
	
	/**
	 * Drains whatever bytes are available, then checks for the end marker; otherwise it sleeps 100
	 * ms. Only idle polls count, so about 100 idle polls (roughly 10 s of silence) pass before it
	 * returns partial output.
	 */
	private String getResult(InputStream in) throws IOException, RtmonException {
		String _method 		= "getResult: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		StringBuilder resultStr 	= new StringBuilder();
		byte[] tmp 			= new byte[1024];
		
		boolean resultComplete 		= false;
		int timeCount 		= 0;
		while (true) 
		{
			if( in.available() > 0 ) {  
				// A negative count falls through to the end check instead of being appended.
				int i = in.read(tmp, 0, 1024);
				if (i >= 0) {
					// Bytes are decoded with the platform default charset.
					resultStr.append(new String(tmp, 0, i));
					continue;
				}
			} 
			
			if (isEnd(resultStr.toString())) {
				resultComplete = true;
			}
			
			if(!resultComplete) {
				if(timeCount++ < 100) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						_log.logError(_class + _method,e);
					}		
				} else {
					if(_log.logTraceIsActive())
						_log.logTrace(_class + _method + " WARNING: Timeout - Can not get correct result. Result is " + resultStr);
					break;
				}
			} else {
				break;
			}
		}
		
		return resultStr.toString();
	}
	
	/**
	 * Uses the same drain-then-check loop as getResult, but with 50 ms sleeps and up to 2000 idle
	 * polls, roughly 100 s of silence.
	 */
	private String getResultEx(InputStream in, String userName, String password, PrintStream ps, boolean sameHost) throws IOException, RtmonException {
		String _method 		= "getResultEx: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		StringBuilder resultStr 	= new StringBuilder();
		byte[] tmp 			= new byte[2048];
		
		boolean resultComplete 		= false;
		int timeCount 		= 0;
		
		int 	endTopasPolls = 0;
		int 	lastTopasLength = 0;
		boolean isYesChecked 	= false;
		boolean isPasswordChecked = false;
		while (true) 
		{
			if( in.available() > 0 ) {  
				int i = in.read(tmp, 0, 2048);
				if (i >= 0) {
					resultStr.append(new String(tmp, 0, i));
					continue;
				}
			} 
			
			// Each prompt is answered at most once, and the buffer is cleared so the prompt text
			// is neither matched again nor returned with the result.
			if(!sameHost && !isYesChecked && resultStr != null && resultStr.toString().toLowerCase().contains("yes/no")) {
				ps.println("yes");
				
				resultStr = new StringBuilder();
				isYesChecked = true;
				continue;
			} else if(!sameHost && !isPasswordChecked && resultStr != null && isPasswordNeeded(resultStr.toString(), userName)) {
				ps.println(password);
				
				resultStr = new StringBuilder();
				isPasswordChecked = true;
				continue;
			} else if(resultStr != null && isEndTopas(resultStr.toString())) {
				// The sample is complete once no more output arrived over one poll.
				endTopasPolls = resultStr.length() > lastTopasLength ? 1 : endTopasPolls + 1;
				lastTopasLength = resultStr.length();
				
				// For example, lengths 500 then 500 across two idle polls set the counter to 1
				// then 2 and complete the result; 500 then 800 resets it to 1.
				if(endTopasPolls >= 2) {
					resultComplete = true;	
				}
			}
			
			if(!resultComplete) {
				if(timeCount++ < 2000) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						_log.logError(_class + _method,e);
					}		
				} else {
					if(_log.logTraceIsActive())
						_log.logTrace(_class + _method + " WARNING: Timeout - Can not get correct result. Result is " + resultStr);
					
					break;
				}
			} else {
				break;
			}
		}
		
		return resultStr.toString();
	}

	private boolean isEnd(String resultStr) throws RtmonException 
	{
		String _method = "isEnd: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		// Lines are scanned from the last one back, so a "timed out" line above the most recent
		// marker is never reached.
		String[] lines 				= resultStr.split("\n");
		String line 				= null;
		
		for(int i=lines.length-1; i >= 0; i--) {
			line = lines[i];
			
			if(line.trim().indexOf("timed out") != -1) {
				_log.logError(_class + _method + " " + line.trim());
				
				throw new RtmonException("ssh connection timed out");
			} else if(line != null && line.trim().equalsIgnoreCase(SSHCommand.END_FLAG)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true on a line containing "password:" or on one matching the user name followed by
	 * at least one character and a colon, such as "admin@hostA:". A null userName is matched as
	 * the text "null".
	 */
	private boolean isPasswordNeeded(String resultStr, String userName) throws RtmonException 
	{
		String _method = "isPasswordNeeded: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		String[] lines = resultStr.split("\n");
		String line = null;
		for(int i=lines.length-1; i >= 0; i--) {
			line = lines[i];
			if(line.trim().indexOf("timed out") != -1) {
				_log.logError(_class + _method + " " + line.trim());
				
				throw new RtmonException("ssh connection timed out");
			} else if(line.indexOf("password:") != -1) {
				return true;
			} else {
				// prompt of the form user@host:
				Pattern prompt_pattern 	= Pattern.compile(Pattern.quote(String.valueOf(userName)) + ".+:");
				Matcher prompt_matcher 	= prompt_pattern.matcher(line.trim());
				
				if(prompt_matcher.find()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 * Checks whether the topas output contains a line of at least four numeric columns.
	 */
	private boolean isEndTopas(String resultStr) throws RtmonException 
	{
		String _method = "isEndTopas: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		String[] lines 				= resultStr.split("\n");
		String line 				= null;
		
		for(int i=lines.length-1; i >= 0; i--) {
			line = lines[i];
			
			if(line.trim().indexOf("timed out") != -1) {
				_log.logError(_class + _method + " " + line.trim());
				
				throw new RtmonException("ssh connection timed out");
			} else {
				// Four whitespace-separated numbers, such as "12.0 3.5 0.0 84.5", found anywhere
				// in the trimmed line count as a match.
				Pattern cpu_pattern 	= Pattern.compile("[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]*");
				Matcher cpu_matcher 	= cpu_pattern.matcher(line.trim());
				
				if(cpu_matcher.find()) {
					return true;
				}
			}
		}
		
		return false;
	}
}
