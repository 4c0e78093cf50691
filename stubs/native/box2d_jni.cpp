// Stand-in for the native library BobWPackage_Box2D_NativeAndroid, the outside code behind the
// `native` methods of com.nornetor.box2d. Written from those Java callers; the physics itself is
// handed on to Debian's Box2D (libbox2d-dev). Handles given to Java are pointers to the structs below.
#include <jni.h>
#include <box2d/box2d.h>
#include <cmath>
#include <vector>

namespace {

struct Body {
	jobject java;            // the PhysicsBodyBox2DJNI that owns this body
	b2BodyDef def;
	float scaleX, scaleY;    // the body frame's scale, applied to its fixtures
	b2Body* body;
	b2World* world;
};

struct Contact {
	b2Contact* contact;
	const b2ContactImpulse* impulse;
};

struct Joint {
	Body* a;
	Body* b;
	b2RevoluteJointDef def;
	b2RevoluteJoint* joint;
};

class Listener : public b2ContactListener {
public:
	JNIEnv* env = nullptr;
	jobject java = nullptr;  // the PhysicsWorldBox2DJNI being stepped
	void call(const char* name, const char* sig, jlong a, jlong b, bool two) {
		if (!env || !java) return;
		jclass cls = env->GetObjectClass(java);
		jmethodID m = env->GetMethodID(cls, name, sig);
		env->DeleteLocalRef(cls);
		if (!m) { env->ExceptionClear(); return; }
		if (two) env->CallVoidMethod(java, m, a, b); else env->CallVoidMethod(java, m, a);
	}
	void BeginContact(b2Contact* c) override { call("beginContact", "(J)V", (jlong) c, 0, false); }
	void EndContact(b2Contact* c) override { call("endContact", "(J)V", (jlong) c, 0, false); }
	void PreSolve(b2Contact* c, const b2Manifold* m) override {
		call("preSolve", "(JJ)V", (jlong) c, (jlong) m, true);
	}
	void PostSolve(b2Contact* c, const b2ContactImpulse* i) override {
		call("postSolve", "(JJ)V", (jlong) c, (jlong) i, true);
	}
};

struct World {
	b2World* world;
	Listener listener;
};

Body* body(jlong h) { return reinterpret_cast<Body*>(h); }
Contact* contact(jlong h) { return reinterpret_cast<Contact*>(h); }
Joint* joint(jlong h) { return reinterpret_cast<Joint*>(h); }
World* world(jlong h) { return reinterpret_cast<World*>(h); }

void destroyFixtures(b2Body* b) {
	b2Fixture* f = b->GetFixtureList();
	while (f) {
		b2Fixture* next = f->GetNext();
		b->DestroyFixture(f);
		f = next;
	}
}

// The two bodies of a contact, as their Java objects, into buffer[0] and buffer[1].
void fillPair(JNIEnv* env, b2Contact* c, jobjectArray buffer) {
	Body* a = reinterpret_cast<Body*>(c->GetFixtureA()->GetBody()->GetUserData().pointer);
	Body* b = reinterpret_cast<Body*>(c->GetFixtureB()->GetBody()->GetUserData().pointer);
	env->SetObjectArrayElement(buffer, 0, a ? a->java : nullptr);
	env->SetObjectArrayElement(buffer, 1, b ? b->java : nullptr);
}

}  // namespace

extern "C" {

// ---- manager ----

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsManagerBox2DJNI_newManager(JNIEnv*, jobject) {}

// ---- world ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_newWorld(JNIEnv*, jobject, jfloat gx, jfloat gy) {
	World* w = new World();
	w->world = new b2World(b2Vec2(gx, gy));
	w->world->SetContactListener(&w->listener);
	return (jlong) w;
}

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_destroyWorld(JNIEnv*, jobject, jlong h) {
	World* w = world(h);
	if (w) {
		for (b2Body* b = w->world->GetBodyList(); b; b = b->GetNext()) {
			Body* nb = reinterpret_cast<Body*>(b->GetUserData().pointer);
			if (nb) { nb->body = nullptr; nb->world = nullptr; }
		}
		delete w->world;
		delete w;
	}
	return 0;
}

// timeRatio is the frame's time in milliseconds; the two counts are the solver's velocity and
// position iterations.
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_processWorldNative(JNIEnv* env, jobject thiz,
		jlong h, jint timeRatio, jint timeSteps, jint nextStep) {
	World* w = world(h);
	if (timeRatio <= 0) return;
	w->listener.env = env;
	w->listener.java = thiz;
	w->world->Step(timeRatio / 1000.0f, timeSteps, nextStep);
	w->listener.env = nullptr;
	w->listener.java = nullptr;
}

JNIEXPORT jint JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_addActiveBodies(JNIEnv* env, jobject, jlong h,
		jobjectArray buffer, jint capacity) {
	jint n = 0;
	for (b2Body* b = world(h)->world->GetBodyList(); b && n < capacity; b = b->GetNext()) {
		Body* nb = reinterpret_cast<Body*>(b->GetUserData().pointer);
		if (nb && b->IsEnabled() && b->GetType() != b2_staticBody) env->SetObjectArrayElement(buffer, n++, nb->java);
	}
	return n;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_weldBodies(JNIEnv*, jobject, jlong h, jlong b1, jlong b2) {
	Body* a = body(b1);
	Body* b = body(b2);
	if (!a->body || !b->body) return;
	b2WeldJointDef def;
	def.Initialize(a->body, b->body, a->body->GetPosition());
	world(h)->world->CreateJoint(&def);
}

// ---- bodies ----

// type 0 is static, 1 dynamic (it has a mass), any other kinematic.
JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_newBody(JNIEnv* env, jobject thiz, jint type,
		jboolean enabled, jfloat scaleY, jfloat scaleX, jfloat skewX, jfloat translateX, jfloat translateY,
		jboolean lockFrame) {
	Body* b = new Body();
	b->java = env->NewGlobalRef(thiz);
	b->def.type = type == 0 ? b2_staticBody : type == 1 ? b2_dynamicBody : b2_kinematicBody;
	b->def.bullet = enabled;
	b->def.angle = skewX;
	b->def.position.Set(translateX, translateY);
	b->def.fixedRotation = lockFrame;
	b->def.userData.pointer = (uintptr_t) b;
	b->scaleX = scaleX;
	b->scaleY = scaleY;
	b->body = nullptr;
	b->world = nullptr;
	return (jlong) b;
}

JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_isBodyNativeCreated(JNIEnv*, jobject, jlong h) {
	return h != 0 && body(h)->body != nullptr;
}

// Creates the body in the world on first use, then (re)builds its fixtures: {cx, cy, r} is a
// circle, {minX, minY, maxX, maxY} a box, anything else a polygon of x, y pairs. ratio is the
// density; controllers marks the body a bullet (continuous collision), as the launcher does for a
// shot it sends flying.
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_updateBodyNative(JNIEnv* env, jobject, jlong h,
		jlong wh, jboolean controllers, jfloat ratio, jobjectArray boxes) {
	Body* b = body(h);
	b2World* w = world(wh)->world;
	if (b->body && b->world != w) { b->world->DestroyBody(b->body); b->body = nullptr; }
	if (!b->body) { b->body = w->CreateBody(&b->def); b->world = w; }
	else destroyFixtures(b->body);
	b->body->SetBullet(controllers);
	jsize count = boxes ? env->GetArrayLength(boxes) : 0;
	for (jsize i = 0; i < count; i++) {
		jfloatArray arr = (jfloatArray) env->GetObjectArrayElement(boxes, i);
		if (!arr) continue;
		jsize n = env->GetArrayLength(arr);
		std::vector<float> d(n);
		env->GetFloatArrayRegion(arr, 0, n, d.data());
		env->DeleteLocalRef(arr);
		b2FixtureDef fd;
		fd.density = std::isfinite(ratio) ? ratio : 0.0f;
		b2CircleShape circle;
		b2PolygonShape poly;
		if (n == 3) {
			circle.m_p.Set(d[0] * b->scaleX, d[1] * b->scaleY);
			circle.m_radius = d[2] * b->scaleX;
			fd.shape = &circle;
		} else if (n == 4) {
			float hx = (d[2] - d[0]) * 0.5f * b->scaleX, hy = (d[3] - d[1]) * 0.5f * b->scaleY;
			if (hx <= 0 || hy <= 0) continue;
			poly.SetAsBox(hx, hy, b2Vec2((d[0] + d[2]) * 0.5f * b->scaleX, (d[1] + d[3]) * 0.5f * b->scaleY), 0);
			fd.shape = &poly;
		} else {
			std::vector<b2Vec2> v;
			for (jsize k = 0; k + 1 < n && v.size() < b2_maxPolygonVertices; k += 2) v.push_back(b2Vec2(d[k] * b->scaleX, d[k + 1] * b->scaleY));
			if (v.size() < 3) continue;
			poly.Set(v.data(), (int32) v.size());
			fd.shape = &poly;
		}
		b->body->CreateFixture(&fd);
	}
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_removeFromWorld(JNIEnv*, jobject, jlong h, jlong wh) {
	Body* b = body(h);
	if (b->body && b->world == world(wh)->world) {
		b->def.position = b->body->GetPosition();
		b->def.angle = b->body->GetAngle();
		b->world->DestroyBody(b->body);
		b->body = nullptr;
		b->world = nullptr;
	}
}

// Whether the body moves faster than the given speed, or turns faster than the given angular speed.
JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_forcesActive(JNIEnv*, jobject, jlong h, jfloat x, jfloat y) {
	Body* b = body(h);
	if (!b->body || !b->body->IsAwake()) return false;
	b2Vec2 v = b->body->GetLinearVelocity();
	return v.Length() > std::fabs(x) || std::fabs(b->body->GetAngularVelocity()) > std::fabs(y);
}

// buffer: x, y, then the sine and the cosine of the angle.
JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getTransform(JNIEnv* env, jobject, jlong h, jfloatArray buffer) {
	Body* b = body(h);
	if (!b->body) return false;
	const b2Transform& t = b->body->GetTransform();
	jfloat out[4] = { t.p.x, t.p.y, t.q.s, t.q.c };
	env->SetFloatArrayRegion(buffer, 0, 4, out);
	return true;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setTransform(JNIEnv*, jobject, jlong h, jfloat x, jfloat y, jfloat radians) {
	Body* b = body(h);
	b->def.position.Set(x, y);
	b->def.angle = radians;
	if (b->body) b->body->SetTransform(b2Vec2(x, y), radians);
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getGravityScale(JNIEnv*, jobject, jlong h) {
	Body* b = body(h);
	return b->body ? b->body->GetGravityScale() : b->def.gravityScale;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getLinearVelocity(JNIEnv* env, jobject, jlong h, jfloatArray buffer) {
	Body* b = body(h);
	b2Vec2 v = b->body ? b->body->GetLinearVelocity() : b->def.linearVelocity;
	jfloat out[2] = { v.x, v.y };
	env->SetFloatArrayRegion(buffer, 0, 2, out);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setLinearVelocity(JNIEnv*, jobject, jlong h, jfloat vx, jfloat vy) {
	Body* b = body(h);
	b->def.linearVelocity.Set(vx, vy);
	if (b->body) b->body->SetLinearVelocity(b2Vec2(vx, vy));
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getAngularVelocity(JNIEnv*, jobject, jlong h) {
	Body* b = body(h);
	return b->body ? b->body->GetAngularVelocity() : b->def.angularVelocity;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setAngularVelocity(JNIEnv*, jobject, jlong h, jfloat v) {
	Body* b = body(h);
	b->def.angularVelocity = v;
	if (b->body) b->body->SetAngularVelocity(v);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_applyForce(JNIEnv*, jobject, jlong h, jfloat fx, jfloat fy) {
	Body* b = body(h);
	if (b->body) b->body->ApplyForceToCenter(b2Vec2(fx, fy), true);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_applyLinearImpulse(JNIEnv*, jobject, jlong h, jfloat ix, jfloat iy) {
	Body* b = body(h);
	if (b->body) b->body->ApplyLinearImpulseToCenter(b2Vec2(ix, iy), true);
}

// ---- contacts ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactBox2DJNI_newContact(JNIEnv*, jobject) {
	return (jlong) new Contact();
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactBox2DJNI_setNativeContact(JNIEnv* env, jobject, jlong h,
		jlong c, jobjectArray buffer) {
	contact(h)->contact = reinterpret_cast<b2Contact*>(c);
	fillPair(env, contact(h)->contact, buffer);
}

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_newContact(JNIEnv*, jobject) {
	return (jlong) new Contact();
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_setNativeContact(JNIEnv* env, jobject, jlong h,
		jlong c, jlong, jobjectArray buffer) {
	contact(h)->contact = reinterpret_cast<b2Contact*>(c);
	fillPair(env, contact(h)->contact, buffer);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_setTangentSpeed(JNIEnv*, jobject, jlong h, jfloat amount) {
	if (contact(h)->contact) contact(h)->contact->SetTangentSpeed(amount);
}

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_newContact(JNIEnv*, jobject) {
	return (jlong) new Contact();
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_setNativeContact(JNIEnv* env, jobject, jlong h,
		jlong c, jlong impulses, jobjectArray buffer) {
	contact(h)->contact = reinterpret_cast<b2Contact*>(c);
	contact(h)->impulse = reinterpret_cast<const b2ContactImpulse*>(impulses);
	fillPair(env, contact(h)->contact, buffer);
}

JNIEXPORT jint JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNumImpulses(JNIEnv*, jobject, jlong h) {
	return contact(h)->impulse ? contact(h)->impulse->count : 0;
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNormalImpulse(JNIEnv*, jobject, jlong h, jint i) {
	return contact(h)->impulse->normalImpulses[i];
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getPoint(JNIEnv* env, jobject, jlong h,
		jfloatArray buffer, jint i) {
	b2WorldManifold m;
	contact(h)->contact->GetWorldManifold(&m);
	jfloat out[2] = { m.points[i].x, m.points[i].y };
	env->SetFloatArrayRegion(buffer, 0, 2, out);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNormal(JNIEnv* env, jobject, jlong h, jfloatArray buffer) {
	b2WorldManifold m;
	contact(h)->contact->GetWorldManifold(&m);
	jfloat out[2] = { m.normal.x, m.normal.y };
	env->SetFloatArrayRegion(buffer, 0, 2, out);
}

// ---- revolute joints ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_newJoint(JNIEnv*, jobject) {
	return (jlong) new Joint();
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_updateJointDefNative(JNIEnv*, jobject, jlong h,
		jlong b1, jlong b2, jfloat v1x, jfloat v1y, jfloat v2x, jfloat v2y, jboolean limits, jfloat minLimit,
		jfloat maxLimit, jfloat angle, jboolean controlLimits, jboolean controlMotor, jfloat motorSpeed,
		jfloat motorTorqueMax) {
	Joint* j = joint(h);
	j->a = body(b1);
	j->b = body(b2);
	j->def.localAnchorA.Set(v1x, v1y);
	j->def.localAnchorB.Set(v2x, v2y);
	j->def.enableLimit = limits && controlLimits;
	j->def.lowerAngle = minLimit;
	j->def.upperAngle = maxLimit;
	j->def.referenceAngle = angle;
	j->def.enableMotor = controlMotor;
	j->def.motorSpeed = motorSpeed;
	j->def.maxMotorTorque = motorTorqueMax;
}

JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_isJointNativeCreated(JNIEnv*, jobject, jlong h) {
	return h != 0 && joint(h)->joint != nullptr;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_updateJointNative(JNIEnv*, jobject, jlong h, jlong wh) {
	Joint* j = joint(h);
	if (j->joint || !j->a || !j->b || !j->a->body || !j->b->body) return;
	j->def.bodyA = j->a->body;
	j->def.bodyB = j->b->body;
	j->joint = static_cast<b2RevoluteJoint*>(world(wh)->world->CreateJoint(&j->def));
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_destroyJointNative(JNIEnv*, jobject, jlong h, jlong wh) {
	Joint* j = joint(h);
	if (j->joint) { world(wh)->world->DestroyJoint(j->joint); j->joint = nullptr; }
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_getAngleCurrent(JNIEnv*, jobject, jlong h) {
	Joint* j = joint(h);
	return j->joint ? j->joint->GetJointAngle() : j->def.referenceAngle;
}

// Turns the motor towards the given angle at the given speed.
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_onSetAngle(JNIEnv*, jobject, jlong h, jfloat angle, jfloat speed) {
	Joint* j = joint(h);
	if (!j->joint) return;
	float d = angle - j->joint->GetJointAngle();
	j->joint->SetMotorSpeed(d > 0 ? std::fabs(speed) : d < 0 ? -std::fabs(speed) : 0);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_setMotorSpeed(JNIEnv*, jobject, jlong h, jfloat speed) {
	Joint* j = joint(h);
	j->def.motorSpeed = speed;
	if (j->joint) j->joint->SetMotorSpeed(speed);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_setMotorTorqueMax(JNIEnv*, jobject, jlong h, jfloat maxTorque) {
	Joint* j = joint(h);
	j->def.maxMotorTorque = maxTorque;
	if (j->joint) j->joint->SetMaxMotorTorque(maxTorque);
}

}  // extern "C"
