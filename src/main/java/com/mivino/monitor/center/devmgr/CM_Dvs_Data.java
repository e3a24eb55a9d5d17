/*
 * Reads a device's description from the center through inner classes that each fill their fields
 * from a SerialBuffer, plus an enum of pan-tilt-zoom commands with numeric wire values. DvsDetail
 * reads its own fields and passes the same buffer on to DvsInfo, PtzSettings and two ChannelInfo
 * entries in a fixed order, so that order must match the sender's layout. The inner classes are
 * not static, so each needs an enclosing CM_Dvs_Data instance.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.SerialBuffer;
import com.mivino.lang.Serializable;

public class CM_Dvs_Data {
	/**
	 * Wire values come from the declaration order, so inserting or reordering constants changes
	 * the codes of all the later ones.
	 */
	public enum PTZ_CTL_TYPE{
		PTZ_CTL_STOP,						//停止
		PTZ_CTL_UP,  						//摄像头向上
		PTZ_CTL_DOWN,          				//摄像头向下
		PTZ_CTL_LEFT,       					//摄像头向左
		PTZ_CTL_RIGHT,      					//摄像头向右
		PTZ_CTL_IRISADD,    					//光圈添加
		PTZ_CTL_IRISSUB,    					//光圈减小
		PTZ_CTL_ZOOMADD,    					//增大变倍
		PTZ_CTL_ZOOMSUB,	    				//减小变倍
		PTZ_CTL_FOCUSADD,   					//拉近镜头
		PTZ_CTL_FOCUSSUB,   					//拉远镜头
		PTZ_CTL_LIGHTON,    					//开启灯光
		PTZ_CTL_LIGHTOFF,   					//关闭灯光
		PTZ_CTL_BRUSHON,						//开启雨刷
		PTZ_CTL_BRUSHOFF,						//关闭雨刷
		PTZ_CTL_UP_STOP,						//保留
											//向上方向停止
		PTZ_CTL_DOWN_STOP,					//向下方向停止
		PTZ_CTL_LEFT_STOP, 					//向左方向停止
		PTZ_CTL_RIGHT_STOP,					//向右方向停止
		PTZ_CTL_FOCUSADD_STOP,				//拉近镜头停止
		PTZ_CTL_FOCUSSUB_STOP,				//拉远镜头停止
		PTZ_CTL_IRISADD_STOP,				//光圈添加停止
		PTZ_CTL_IRISSUB_STOP,				//光圈减小停止
		PTZ_CTL_ZOOMADD_STOP,				//变倍增大停止
		PTZ_CTL_ZOOMSUB_STOP,				//变倍减小停止
		PTZ_CTL_GOTO_POSTION,				//转到指定位置
		PTZ_CTL_ROTATION_START,				//保留
										//预置点顺序连接
		PTZ_CTL_ROTATION_STOP,				
		PTZ_CTL_POS_CRUISE_START,
		PTZ_CTL_POS_CRUISE_STOP;
		
		public static int valueOf(PTZ_CTL_TYPE type)
		{
			// For example PTZ_CTL_STOP gives 1, PTZ_CTL_UP gives 2 and PTZ_CTL_POS_CRUISE_STOP
			// gives 30.
			return type.ordinal()+1;
		}
	}
	
	/**
	 * 摄像头通道信息
	 */
	public class ChannelInfo implements Serializable{
		int channelNo = 0;//通道号
		String name;
		String address;
		int type = 0;
		
		@Override
		public void serializeFrom(SerialBuffer sb) {
			// The fields are read in declaration order: channel number, name, address, type.
			channelNo = sb.readInt();
			name = sb.readCompactString();
			address = sb.readCompactString();
			type = sb.readInt();
		}
		@Override
		public void serializeTo(SerialBuffer sb) {
		}
	}

	/**
	 * Dvs联动信息
	 */
	public class DvsInfo implements Serializable {
		boolean enabled = false;
		String host;
		String user;
		String password;
		String domain;
		String serial;

		@Override
		public void serializeFrom(SerialBuffer sb) {
			// The enabled flag comes first, then five compact strings in field order.
			enabled = sb.readFlag();
			host = sb.readCompactString();
			user = sb.readCompactString();
			password = sb.readCompactString();
			domain = sb.readCompactString();
			serial = sb.readCompactString();
		}

		@Override
		public void serializeTo(SerialBuffer packet) {
		};
	}

	/**
	 * 云台控制信息
	 */
	public class PtzSettings implements Serializable {
		short panSpeed = 0;
		short tiltSpeed = 0;
		short zoomSpeed = 0;
		short focusSpeed = 0;
		short irisSpeed = 0;
		String presetName;// 预置点名称

		@Override
		public void serializeFrom(SerialBuffer sb) {
			// The preset name sits between the tilt and zoom speeds on the wire, not in the order
			// the fields are declared.
			panSpeed = sb.readShort();// 水平转动速度
			tiltSpeed = sb.readShort();// 垂直转动速度
			presetName = sb.readCompactString();// 预设点名称
			zoomSpeed = sb.readShort();
			focusSpeed = sb.readShort();
			irisSpeed = sb.readShort();
		}

		@Override
		public void serializeTo(SerialBuffer packet) {
		};
	}

	/**
	 * Dvs详细信息
	 */
	public class DvsDetail implements Serializable {
		String model;
		String version;
		String serialNo;
		int status = 0;
		short port = 0;

		DvsInfo info = new DvsInfo();
		PtzSettings ptz = new PtzSettings();
		/**
		 * There are two fixed slots, so serializeFrom always reads exactly two channel entries.
		 */
		ChannelInfo[] channels =new ChannelInfo[2];


		short flags = 0;

		@Override
		public void serializeFrom(SerialBuffer sb) {
			// The serial number is read only after the channels, and flags come last.
			model = sb.readCompactString();
			version = sb.readCompactString();
			status = sb.readInt();
			port = sb.readShort();

			info.serializeFrom(sb);
			ptz.serializeFrom(sb);

			for(int i=0; i< channels.length; ++i)
			{
				// Slots are created on the first read and reused by later reads.
				if(this.channels[i]==null)
				{
					channels[i] = new ChannelInfo();
				}
				channels[i].serializeFrom(sb);
			}
			
			serialNo = sb.readCompactString();
			flags = sb.readShort();
		}

		@Override
		public void serializeTo(SerialBuffer packet) {
		};
	}

}
